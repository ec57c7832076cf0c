/* Stand-in for Google Play services (play-services-auth, Smart Lock for Passwords): what the hint picker offers. */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    private HintRequest() {
    }

    public static class Builder {
        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest();
        }
    }
}
