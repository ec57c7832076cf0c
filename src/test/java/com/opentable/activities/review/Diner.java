/*
 * Signs a seeded diner in against the stub server and registers the account with AccountManager,
 * and provides the polling wait the review tests share.
 */
package com.opentable.activities.review;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.provider.AuthProvider;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Ana, a seed diner, signed in as the sign-in screen leaves her; waiting for the server stand-in. */
public final class Diner {
    public static final String EMAIL = "ana.diner@example.com";
    /**
     * Used by the review tests as the diner's id when booking a reservation and when uploading
     * review photos.
     */
    public static final String GPID = "900001";

    private Diner() {
    }

    public static void signIn() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName(EMAIL);
        provider.setPassword("Tables4two!");
        provider.fetch();
        // Both callbacks fill answer, so the wait also ends on an error; the cast to Auth below
        // then fails.
        waitFor(() -> answer.get() != null);
        Account account = new Account(EMAIL, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, ((Auth) answer.get()).getAccessToken());
    }

    /** Runs the main looper until the condition holds (five seconds at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Does not assert: on timeout it simply returns, so callers check the condition themselves
        // afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop runs anything posted by the final state change.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
