/*
 * Sends one social account link request through ObservableAdapter. setSocialAccountLinkRequest
 * builds a new provider for the new account, so the next fetchResponse sends that account, and
 * cancelAllRequests then reaches only the newest provider.
 */
package com.opentable.dataservices.mobilerest.adapter;

import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.SocialAccount;
import com.opentable.dataservices.mobilerest.provider.SocialAccountLinkProvider;

/**
 * Links a social account to the signed-in diner; observers hear when the server has answered.
 */
public class SocialAccountLinkAdapter extends ObservableAdapter<Object> {
    private SocialAccount socialAccount;

    public SocialAccountLinkAdapter(SocialAccount socialAccount) {
        this.socialAccount = socialAccount;
        setProvider();
    }

    /**
     * Call this before fetchResponse; replacing the account does not resend anything by itself.
     */
    public void setSocialAccountLinkRequest(SocialAccount socialAccount) {
        this.socialAccount = socialAccount;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new SocialAccountLinkProvider(listener, errorListener, socialAccount);
    }
}
