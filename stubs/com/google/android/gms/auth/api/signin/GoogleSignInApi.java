/*
 * Stand-in for Google Play services (play-services-auth): signs in with a Google account of this machine's AccountManager
 * (type "com.google"; names and ID token from the account's user data "given_name",
 * "family_name", "display_name", "id_token"). The sign-in intent opens SignInStandInActivity,
 * which answers the first such account or a cancel; signing out forgets nothing the service holds.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final String EXTRA_EMAIL = "googleSignIn.email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInStandInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, null));
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromMachineAccount(email);
        return account == null
                ? new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, null))
                : new GoogleSignInResult(account, new Status(0, null));
    }

    public void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
