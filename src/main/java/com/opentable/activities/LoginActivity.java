/*
 * Hosts the log-in and registration screen: it picks a MODE from the launching intent and places a
 * UserAccountFragment set up for that mode. The static factory methods build these intents, and
 * getMode reads them back. In getMode the add-account flag overrides the explicit mode, and
 * LOGIN_FOR_RESULT is the fallback. onPostCreate sets the toolbar title and reads the optional
 * social target; onPostResume then passes that target to the fragment it creates, so this
 * lifecycle order matters. Activity results are forwarded to the fragment.
 */
package com.opentable.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.opentable.R;
import com.opentable.activities.user.UserAccountFragment;
import com.opentable.bottomnavigationhome.nascar.LoginType;
import com.opentable.utils.Strings;

import timber.log.Timber;

/**
 * Launcher activity for LOGIN and REGISTRATION
 */
public class LoginActivity extends BaseActivity {

    /**
     * Intent key for a serialized MODE; read by getMode and written by the intentForResult and
     * navDrawerRegistrationIntent builders.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";
    /**
     * Intent key for an optional message; when it is non-empty it switches the toolbar to the
     * must-be-signed-in title and is handed to the fragment.
     */
    private static final String EXTRA_CONTEXT_MSG = "ContextualMessage";
    /**
     * Intent key for a serialized LoginType naming the social button to act on; it is public so
     * callers can set it directly.
     */
    public static final String EXTRA_SOCIAL_TARGET = "EXTRA_SOCIAL_TARGET";

    /**
     * onPostResume maps each constant to a fragment mode plus two boolean flags: NAV_REG registers
     * and the others log in; LOGIN_FOR_RESULT and ADDING_SYSTEM_ACCOUNT set the first flag, and
     * only ADDING_SYSTEM_ACCOUNT sets the second.
     */
    public enum MODE {
        NAV_LOGIN,
        NAV_REG,
        LOGIN_FOR_RESULT,
        ADDING_SYSTEM_ACCOUNT,
    }

    /**
     * Null until onPostResume finds or creates the fragment, so the methods below check it before
     * use.
     */
    private UserAccountFragment userAccountFragment;
    /**
     * Stays null unless the intent carries EXTRA_SOCIAL_TARGET.
     */
    private LoginType socialTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Removing open/close animation
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View fragContainer = findViewById(R.id.fragment_container);
        if (fragContainer != null) {
            fragContainer.setAlpha(0); // start alpha at zero so when main content is loaded it will transition nicely
            fragContainer.animate().alpha(1);
        }

        // On a fresh instance the fragment field is still null at this point, so setToolbarTitle
        // only sets the title here and does not pass the context message to the fragment.
        setupToolbar(getMode());

        // Get the social button clicked, if passed with an intent
        Bundle arguments = getIntent().getExtras();
        // Read here because onPostCreate runs before onPostResume, which passes socialTarget into
        // the new fragment.
        if (arguments != null && arguments.containsKey(EXTRA_SOCIAL_TARGET))
            socialTarget = (LoginType) arguments.getSerializable(EXTRA_SOCIAL_TARGET);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Inject UserAccountFragment as a User Management delegate
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Looking up by tag reuses a fragment the FragmentManager already holds, for example after
        // the activity is recreated, instead of adding a second one.
        userAccountFragment = (UserAccountFragment) supportFragmentManager.findFragmentByTag("userAccountFragment");
        if (userAccountFragment == null) {
            // Add the user account fragment for the current mode
            switch (getMode()) {
                case LOGIN_FOR_RESULT:
                    userAccountFragment = UserAccountFragment.newInstance(UserAccountFragment.USER_ACCOUNT_MODE.LOGIN, true, false, socialTarget);
                    break;
                case NAV_REG:
                    userAccountFragment = UserAccountFragment.newInstance(UserAccountFragment.USER_ACCOUNT_MODE.REGISTER, false, false, socialTarget);
                    break;
                case NAV_LOGIN:
                    userAccountFragment = UserAccountFragment.newInstance(UserAccountFragment.USER_ACCOUNT_MODE.LOGIN, false, false, socialTarget);
                    break;
                case ADDING_SYSTEM_ACCOUNT:
                    userAccountFragment = UserAccountFragment.newInstance(UserAccountFragment.USER_ACCOUNT_MODE.LOGIN, true, true, socialTarget);
                    break;
            }

            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, userAccountFragment, "userAccountFragment");
            fragmentTransaction.commit();
        } else if (userAccountFragment.isDetached()) {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.attach(userAccountFragment);
            fragmentTransaction.commit();
        }
    }

    public final void setupToolbar(MODE mode) {
        // LOGIN_FOR_RESULT shares the log-in title with NAV_LOGIN and ADDING_SYSTEM_ACCOUNT.
        switch (mode) {
            case NAV_REG:
                setToolbarTitle(R.string.join_opentable);
                break;
            case NAV_LOGIN:
            case LOGIN_FOR_RESULT:
            case ADDING_SYSTEM_ACCOUNT:
                setToolbarTitle(R.string.log_in);
                break;
        }

    }

    /**
     * Precedence: the presence of the IS_ADDING_ACCOUNT key wins whatever its value, then
     * EXTRA_MODE, then LOGIN_FOR_RESULT when neither is set; for example, an intent from
     * startFromSystemAddAccount carries no EXTRA_MODE but yields ADDING_SYSTEM_ACCOUNT.
     */
    public final MODE getMode() {

        MODE mode = (MODE) getIntent().getSerializableExtra(EXTRA_MODE);
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("IS_ADDING_ACCOUNT")){
            mode = MODE.ADDING_SYSTEM_ACCOUNT;
        }

        return mode == null ? MODE.LOGIN_FOR_RESULT : mode;
    }

    /**
     * Returns null when the intent has no contextual message.
     */
    public final String getContextMessage() {
        return getIntent().getStringExtra(EXTRA_CONTEXT_MSG);
    }


    /**
     * A non-empty context message overrides msgResId with the must-be-signed-in title; otherwise
     * the given title is used and the fragment's message is cleared with null.
     */
    public void setToolbarTitle(int msgResId) {
        String contextMsg = getContextMessage();

        if (!Strings.isEmpty(contextMsg)) {
            toolbar.setTitle(R.string.must_be_signed_in);
            if (userAccountFragment != null) {
                userAccountFragment.setLoginContextMessage(contextMsg);
            }
        } else {
            toolbar.setTitle(msgResId);
            if (userAccountFragment != null) {
                userAccountFragment.setLoginContextMessage(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment, if one exists, and logs any exception it throws
        // instead of letting it propagate.
        try {
            if (userAccountFragment!=null) userAccountFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            // Close the screen when the up button is clicked
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts in LOGIN_FOR_RESULT with no context message.
     */
    public static Intent intentForResult(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, MODE.LOGIN_FOR_RESULT);
    }

    public static Intent intentForResult(Context context, String contextMessage) {
        return new Intent(context, LoginActivity.class)
                .putExtra(EXTRA_MODE, MODE.LOGIN_FOR_RESULT)
                .putExtra(EXTRA_CONTEXT_MSG, contextMessage);
    }

    public static Intent navDrawerRegistrationIntent(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, MODE.NAV_REG);
    }


    /**
     * Built on intentForResult, so the mode is LOGIN_FOR_RESULT, with the social button added as
     * EXTRA_SOCIAL_TARGET.
     */
    public static Intent withSocialLoginTarget(Context context, LoginType nascarButton) {
        return intentForResult(context)
                .putExtra(EXTRA_SOCIAL_TARGET, nascarButton);
    }

    /**
     * Sets no EXTRA_MODE; the IS_ADDING_ACCOUNT key alone makes getMode return
     * ADDING_SYSTEM_ACCOUNT. The account type, auth type and authenticator response extras are not
     * read anywhere in this class.
     */
    public static Intent startFromSystemAddAccount(final Context context, final AccountAuthenticatorResponse response, final String accountType, final String authTokenType) {
        Intent loginIntent = new Intent(context, LoginActivity.class)
                .putExtra("ACCOUNT_TYPE", accountType)
                .putExtra("AUTH_TYPE", authTokenType)
                .putExtra("IS_ADDING_ACCOUNT", true)
                .putExtra("accountAuthenticatorResponse", response);
        return loginIntent;
    }
}
