/*
 * Wraps a registration request in an observable adapter whose provider is rebuilt from the
 * inherited listener, error listener and current request every time the request is set.
 */
package com.opentable.dataservices.mobilerest.adapter;

import com.opentable.dataservices.adapter.PaymentsObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.dataservices.mobilerest.provider.UserRegistrationProvider;

public class RegistrationAdapter extends PaymentsObservableAdapter<RegistrationResponse> {
    private RegistrationRequest registrationRequest;

    public RegistrationAdapter(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
        setProvider();
    }

    public void setProvider() {
        // Reads listener and errorListener as they are now, so later reassignment of those fields
        // does not reach this provider.
        this.provider = new UserRegistrationProvider(this.listener, this.errorListener, this.registrationRequest);
    }

    public RegistrationRequest getRegistrationRequest() {
        return registrationRequest;
    }

    public void setRegistrationRequest(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
        // Rebuilds the provider so it holds the new request instead of the one passed earlier.
        setProvider();
    }
}
