/*
 * Exercises sign-in, sign-out, registration, social-account linking and the passwordless step end
 * to end under Robolectric, with a StubServer started before each test and stopped after it. Each
 * asynchronous call reports through a listener or DataSetObserver into an AtomicReference. await
 * keeps pumping the main looper until that reference is set, because callbacks posted there would
 * otherwise never run. Tests then check what the flow left behind in AccountManager, UserProvider
 * and shared preferences. Several tests chain steps, such as registering then signing in, or
 * linking then logging out, and rely on the server keeping its data between those calls within one
 * test.
 */
package com.opentable.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.database.DataSetObserver;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.dataservices.mobilerest.adapter.RegistrationAdapter;
import com.opentable.dataservices.mobilerest.adapter.SocialAccountLinkAdapter;
import com.opentable.dataservices.mobilerest.api.PasswordlessApi;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.dataservices.mobilerest.model.user.SocialAccount;
import com.opentable.di.AppComponentHolder;
import com.opentable.helpers.LogoutHelper;
import com.opentable.login.PasswordlessSecondStepRequest;
import com.opentable.login.PasswordlessVerifyMethod;
import com.opentable.login.PasswordlessVerifyMethodResponse;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.social.FacebookUser;
import com.opentable.social.GraphUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * E-mail of a diner the StubServer already knows: signing in with it and the password used
     * below succeeds, and registering it again is refused.
     */
    private static final String ANA = "ana.diner@example.com";

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 times, each time idling the main looper and then sleeping 10 ms, so a
     * condition gets roughly five seconds plus idle work to come true. Idling is what delivers
     * callbacks posted to the main thread; sleeping alone would never let them run. The final
     * assertTrue fails the test without a message if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in and, on success, loads the diner as the sign-in screen does; answers the outcome. */
    private static Object signIn(String email, String password) throws InterruptedException {
        // Null until a callback fires, and that null is what await polls on; the type stored tells
        // the caller which step ended the flow.
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Outcomes are a DinerProfile on full success, the Exception from the profile load if that
        // fails, or the VolleyError from the token request if sign-in itself fails.
        new OTLoginManager().getOpenTableAuthTokenAndUpdateAccounts(email, password, new LoginListener() {
            @Override
            public void onUserLogInSuccess(String signedIn) {
                // Reached only after a successful sign-in, so a rejected password never loads a
                // profile and leaves the VolleyError as the outcome.
                LoginManager.getUserDetails(signedIn, new UserDetailsListener() {
                    @Override
                    public void onUserDetailsSuccess(DinerProfile dinerProfile) {
                        outcome.set(dinerProfile);
                    }

                    @Override
                    public void onUserDetailsError(Exception e) {
                        outcome.set(e);
                    }
                }, true);
            }

            @Override
            public void onUserLogInFailed(VolleyError error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void signInKeepsTheTokenOnTheAccountAndStoresTheDiner() throws InterruptedException {
        // Only a DinerProfile outcome means both the token request and the profile load succeeded.
        assertTrue(signIn(ANA, "Tables4two!") instanceof DinerProfile);

        assertEquals(ANA, LoginManager.getAccount().name);
        // peekAuthToken reads the cached token without a network call, so a non-null value shows
        // that sign-in stored the token on the account.
        assertNotNull(AccountManager.get(RuntimeEnvironment.getApplication())
                .peekAuthToken(LoginManager.getAccount(), Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE));
        // The profile fields come from the server's seeded diner, which shows the loaded profile
        // was written into UserProvider.
        User user = UserProvider.get();
        assertEquals("Ana", user.getFirstName());
        assertEquals(1200, user.getPoints());
    }

    @Test
    public void logOutClearsTheUserAndTheAccount() throws InterruptedException {
        signIn(ANA, "Tables4two!");

        // Logging out right after a successful sign-in, so every check below starts from traces
        // that sign-in really left.
        LogoutHelper.logout(null);

        // Each assertion covers one place a signed-in diner is kept: the current account, the
        // cached user, the stored e-mail preference and the system accounts of the app's type.
        assertNull(LoginManager.getAccount());
        assertNull(UserProvider.get());
        assertNull(OpenTableApplication.getSharedPreferences().getString("userEmail", null));
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE).length);
    }

    @Test
    public void wrongPasswordGivesTheServersErrorAndKeepsTheDinerSignedOut() throws InterruptedException {
        VolleyError error = (VolleyError) signIn(ANA, "wrong");

        // The error keeps the server's raw response: status 401 and a body naming invalid_grant,
        // the OAuth code for rejected credentials.
        assertEquals(401, error.networkResponse.statusCode);
        assertTrue(new String(error.networkResponse.data, StandardCharsets.UTF_8).contains("invalid_grant"));
        // A failed sign-in must leave neither an account nor a cached user behind.
        assertNull(LoginManager.getAccount());
        assertNull(UserProvider.get());
    }

    /**
     * The observer is registered before fetchResponse so the single change notification cannot be
     * missed. getError stays null when the server accepted the registration.
     */
    private static RegistrationAdapter register(RegistrationRequest request) throws InterruptedException {
        RegistrationAdapter adapter = new RegistrationAdapter(null);
        // A mutable holder is needed because the anonymous observer can only capture effectively
        // final locals.
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered.set(true);
            }
        });
        adapter.setRegistrationRequest(request);
        adapter.fetchResponse();
        await(answered::get);
        return adapter;
    }

    /**
     * Password registration with fixed names; the password matches the one
     * registrationAddsTheDinerWhoCanThenSignIn signs in with.
     */
    private static RegistrationAdapter register(String email) throws InterruptedException {
        return register(new RegistrationRequest.Builder().setFirstName("Bo").setLastName("Lind")
                .setEmail(email).setPassword("Secret99").build());
    }

    @Test
    public void registrationAddsTheDinerWhoCanThenSignIn() throws InterruptedException {
        assertNull(register("bo.lind@example.com").getError());

        // Signing in with the new credentials proves the registration created a usable account,
        // not just a server record.
        assertTrue(signIn("bo.lind@example.com", "Secret99") instanceof DinerProfile);
        assertEquals("Bo", UserProvider.get().getFirstName());
    }

    @Test
    public void registrationRefusesATakenEmailWithTheServersReason() throws InterruptedException {
        // Upper-casing the known e-mail checks that the server treats a taken address
        // case-insensitively, since a 409 is expected.
        RegistrationAdapter adapter = register(ANA.toUpperCase());

        assertEquals(409, adapter.getError().networkResponse.statusCode);
        // getErrorResult is the parsed error body, which the adapter maps to the
        // ALREADY_REGISTERED reason.
        assertEquals(RegistrationResponse.Error.ALREADY_REGISTERED, adapter.getErrorResult().getError());
    }

    private static Object socialSignIn(FacebookUser user) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Sends the social user's e-mail and token, plus the provider's query-string key and the
        // social user id; success answers with the signed-in e-mail as a String.
        LoginManager.getAuthTokenFromSocialProvider(user.getEmail(), user.getSocialToken(), new LoginListener() {
            @Override
            public void onUserLogInSuccess(String email) {
                outcome.set(email);
            }

            @Override
            public void onUserLogInFailed(VolleyError error) {
                outcome.set(error);
            }
        }, user.getSocialAccountType().getOauthQsKey(), user.getId());
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void socialSignInIsRefusedUntilTheSocialAccountIsLinked() throws InterruptedException {
        // A social user with the same e-mail as ANA, not yet linked to that diner.
        FacebookUser facebook = new FacebookUser(new GraphUser(ANA, "Ana", "Reyes", "fb-77", "", "Ana Reyes"), "fb-token");
        // An auth failure is what sends the sign-in screen on to register, asking for a name.
        assertTrue(socialSignIn(facebook) instanceof AuthFailureError);
        // The refused social sign-in must not leave an account behind.
        assertNull(LoginManager.getAccount());

        // Linking happens while ANA is signed in, and logging out afterwards makes the final
        // social sign-in start from a signed-out state.
        signIn(ANA, "Tables4two!");
        SocialAccountLinkAdapter link = new SocialAccountLinkAdapter(new SocialAccount(facebook));
        AtomicReference<Boolean> linked = new AtomicReference<>(false);
        link.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                linked.set(true);
            }
        });
        // The adapter notifies its observer when the link request finishes, whether it succeeded
        // or not; getError tells which.
        link.fetchResponse();
        await(linked::get);
        assertNull(link.getError());
        LogoutHelper.logout(null);

        // After linking, the same social credentials sign in and answer with ANA's e-mail.
        assertEquals(ANA, socialSignIn(facebook));
        assertEquals(ANA, LoginManager.getAccount().name);
    }

    @Test
    public void passwordlessStepAsksForThePasswordOrForAnEmailedCode() throws InterruptedException {
        FacebookUser facebook = new FacebookUser(new GraphUser("cy@example.com", "Cy", "Oz", "fb-9", "", "Cy Oz"), "fb-token");
        // This diner registers only through the social account and has no password, which is what
        // the second passwordless step tells apart.
        assertNull(register(new RegistrationRequest.Builder().setFirstName("Cy").setLastName("Oz")
                .setEmail(facebook.getEmail()).setSocialAccount(new SocialAccount(facebook)).build()).getError());
        // Builds the passwordless API from the app's Retrofit instance so each call can be awaited
        // synchronously with blockingGet.
        PasswordlessApi api = AppComponentHolder.INSTANCE.getAppComponent().retrofit().create(PasswordlessApi.class);

        // A diner with a password is asked for it.
        assertEquals(PasswordlessVerifyMethod.PASSWORD,
                api.secondStepForControlGroupLogin(new PasswordlessSecondStepRequest(ANA)).blockingGet().getMethod());
        PasswordlessVerifyMethodResponse code = api.secondStepForControlGroupLogin(new PasswordlessSecondStepRequest("cy@example.com")).blockingGet();
        // A diner without a password is offered an e-mailed code, and a correlation id comes back
        // with that answer.
        assertEquals(PasswordlessVerifyMethod.EMAIL_2FA, code.getMethod());
        assertNotNull(code.getCorrelationId());
    }
}
