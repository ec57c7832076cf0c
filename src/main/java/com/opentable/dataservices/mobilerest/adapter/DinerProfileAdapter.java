package com.opentable.dataservices.mobilerest.adapter;

import android.app.Activity;

import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.provider.DinerProfileProvider;

/**
 * Ties an ObservableAdapter to a DinerProfileProvider built for one activity and email, using the
 * listener and error listener inherited from the base class.
 */
public class DinerProfileAdapter extends ObservableAdapter<DinerProfile> {
    private final String email;
    private Activity activity;

    public DinerProfileAdapter(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
        // Must run after activity and email are set, because the provider is built from them.
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new DinerProfileProvider(activity, listener, errorListener, email);
    }
}
