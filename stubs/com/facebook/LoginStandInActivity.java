/* Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): the login dialog; it signs in the machine's Facebook account, or cancels when there is none. */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        AccessToken.setCurrentAccessToken(AccessToken.fromMachineAccount());
        setResult(AccessToken.getCurrentAccessToken() != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
