package com.opentable.dataservices.adapter;

import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.provider.UserUpdateProvider;

/** Changes the signed-in diner's settings (the fields the request sets, e.g. the SMS opt-ins). */
public class UserUpdateAdapter extends ObservableAdapter<Object> {

    private RegistrationRequest updateRequest;

    public UserUpdateAdapter() {
        setProvider();
    }

    public void setUpdateRequest(RegistrationRequest updateRequest) {
        this.updateRequest = updateRequest;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new UserUpdateProvider(listener, errorListener, updateRequest);
    }
}
