/*
 * Drives the sign-in screen under Robolectric against a StubServer. Each test starts signed out
 * with no feature configuration. The screen is reached the ways the app reaches it: from the
 * account tab, from the system's add-account flow, as a registration form, and through Google
 * sign-in. The signIn helper follows the two-step form: it submits the e-mail, waits for the
 * password field, then submits the password. Outcomes are read from the activity's result,
 * LoginManager, UserProvider and the server's JSON user records.
 */
package com.opentable.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.R;
import com.opentable.accountmanager.OpenTableAuthenticator;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.helpers.LogoutHelper;
import com.opentable.accountmanager.LoginManager;
import com.opentable.models.providers.UserProvider;
import com.opentable.testing.Diners;
import com.opentable.ui.view.PhoneBuddy;
import com.opentable.utils.FeatureConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    /**
     * Set by open, or directly in the Google test, so helpers such as type act on the current
     * screen.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // nobody signed in, as at the app's first start
        LogoutHelper.logout(null);
        FeatureConfigManager.get().setFeatureConfig(null);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waits for the e-mail field, since the form may be put in place after setup returns.
        Diners.idleUntil(() -> activity.findViewById(R.id.userEmailEditText) != null);
    }

    /** The dialog on screen that holds the view, once one does. */
    private static Dialog shownWith(int view) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        // Scans every dialog shown so far and keeps a still-showing one that contains the view; if
        // several match, the last one wins.
        Diners.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(view) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Types the e-mail, goes on to the password the server asks for, and sends it. */
    private void signIn(Intent intent, String email, String password) throws InterruptedException {
        open(intent);
        type(R.id.userEmailEditText, email);
        // The same button first submits the e-mail; the password field appears only after the
        // server's answer, hence the wait before typing.
        activity.findViewById(R.id.right_button).performClick();
        Diners.idleUntil(() -> activity.findViewById(R.id.userPasswordWrapper).isShown());
        type(R.id.userPasswordEditText, password);
        activity.findViewById(R.id.right_button).performClick();
    }

    @Test
    public void signInFromTheAccountTab() throws InterruptedException {
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_account);
        // Tapping the account tab's sign-in button should start the sign-in screen; that recorded
        // intent is then used to open it.
        home.findViewById(R.id.ot_signin).findViewById(R.id.nascar_button_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        signIn(started, Diners.ANA, Diners.ANA_PASSWORD);

        Diners.idleUntil(activity::isFinishing);
        // A successful sign-in ends the screen with RESULT_OK and leaves both the account and the
        // loaded profile in place.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Diners.ANA, LoginManager.getAccount().name);
        assertEquals("Ana", UserProvider.get().getFirstName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsTheDinerSignedOut() throws InterruptedException {
        signIn(LoginActivity.intentForResult(RuntimeEnvironment.getApplication()), Diners.ANA, "wrong");

        // Waits for an alert whose message is the auth_error string, not merely any alert.
        Diners.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.auth_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The screen stays open so the diner can retry, and nothing is stored.
        assertFalse(activity.isFinishing());
        assertNull(LoginManager.getAccount());
        assertNull(UserProvider.get());
    }

    @Test
    public void addingAnAccountFromTheSystemSignsIn() throws InterruptedException {
        // The authenticator answers addAccount with a Bundle holding, under KEY_INTENT, the intent
        // that opens the sign-in screen.
        Bundle answer = new OpenTableAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, null, null, null);
        signIn(answer.getParcelable(AccountManager.KEY_INTENT), Diners.ANA, Diners.ANA_PASSWORD);

        Diners.idleUntil(activity::isFinishing);
        // setUp logged out, so the first account of the app's type is the one this sign-in added.
        assertEquals(Diners.ANA, AccountManager.get(activity)
                .getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)[0].name);
    }

    @Test
    public void registerSendsTheOptIns() throws InterruptedException {
        open(LoginActivity.navDrawerRegistrationIntent(RuntimeEnvironment.getApplication()));
        type(R.id.first_name_input, "Bo");
        type(R.id.last_name_input, "Lind");
        type(R.id.userEmailEditText, "bo.lind@example.com");
        type(R.id.userPasswordEditText, "Secret99");
        ((PhoneBuddy) activity.findViewById(R.id.phone_buddy)).getPhoneInputField().setText("4155550100");
        ((CompoundButton) activity.findViewById(R.id.sms_opt_in_toggle)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.marketing_opt_in)).setChecked(true);
        // Registration submits in one step from this form, with no separate password step.
        activity.findViewById(R.id.continue_button).performClick();
        Diners.idleUntil(activity::isFinishing);
        assertEquals("bo.lind@example.com", LoginManager.getAccount().name);
        JsonObject bo = null;
        // Finds the registered user's record in the server store; if several matched, the last one
        // would win.
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if ("bo.lind@example.com".equals(u.getAsJsonObject().get("email").getAsString())) {
                bo = u.getAsJsonObject();
            }
        }
        // The SMS toggle is stored as smsOptIn and the marketing toggle as diningFormOptIn, along
        // with the phone digits as typed.
        assertTrue(bo.get("smsOptIn").getAsBoolean());
        assertTrue(bo.get("diningFormOptIn").getAsBoolean());
        assertEquals("4155550100", bo.get("phone").getAsString());
    }

    @Test
    public void continueWithGoogleOnADeviceWithAGoogleAccountLinksItToTheDiner() throws InterruptedException {
        // the device's Google account (read by the sign-in stand-in) has Ana's e-mail
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // A device account of the Google type with the user data the sign-in activity reads back:
        // id, names and an id token.
        Account google = new Account(Diners.ANA, "com.google");
        accounts.addAccountExplicitly(google, null, null);
        accounts.setUserData(google, "id", "google-ana");
        accounts.setUserData(google, "given_name", "Ana");
        accounts.setUserData(google, "family_name", "Diner");
        accounts.setUserData(google, "id_token", "google-id-token");
        BottomNavigationHomeActivity home = Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_account);
        home.findViewById(R.id.google_signin).findViewById(R.id.nascar_button_layout).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        activity = login.get();

        // beside Smart Lock's hint picker, the screen opens Google's account chooser, which answers the device's account
        ShadowActivity.IntentForResult chooser;
        // Other activities started for a result are skipped until the one aimed at
        // SignInStandInActivity, the account chooser.
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        } while (!SignInStandInActivity.class.getName().equals(chooser.intent.getComponent().getClassName()));
        // Running the chooser through setup produces its result code and result intent.
        Activity answer = Robolectric.buildActivity(SignInStandInActivity.class, chooser.intent).setup().get();
        // Pausing before the result and resuming after follows the lifecycle a screen goes through
        // when a result comes back.
        login.pause();
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        login.resume();

        // the name that Google gives is confirmed; Ana has an account already, so her password links Google to it
        ((AlertDialog) shownWith(R.id.first_name_input)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Because the e-mail already belongs to an account, a password dialog follows the name
        // confirmation, and its password links the Google account.
        AlertDialog password = (AlertDialog) shownWith(R.id.password_input);
        ((EditText) password.findViewById(R.id.password_input)).setText(Diners.ANA_PASSWORD);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Diners.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ana", UserProvider.get().getFirstName());
        // The first stored user is the seeded diner, and its first social account now carries the
        // Google id set on the device account.
        assertEquals("google-ana", server.data.getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("socialAccounts").get(0).getAsJsonObject().get("uid").getAsString());
    }
}
