package com.opentable.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.database.DataSetObserver;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.opentable.Constants;
import com.opentable.dataservices.mobilerest.adapter.RegistrationAdapter;
import com.opentable.dataservices.mobilerest.model.user.DinerProfile;
import com.opentable.dataservices.mobilerest.model.user.RegistrationRequest;
import com.opentable.dataservices.mobilerest.model.user.RegistrationResponse;
import com.opentable.helpers.LogoutHelper;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;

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
    private static final String ANA = "ana.diner@example.com";

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in and, on success, loads the diner as the sign-in screen does; answers the outcome. */
    private static Object signIn(String email, String password) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        new OTLoginManager().getOpenTableAuthTokenAndUpdateAccounts(email, password, new LoginListener() {
            @Override
            public void onUserLogInSuccess(String signedIn) {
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
        assertTrue(signIn(ANA, "Tables4two!") instanceof DinerProfile);

        assertEquals(ANA, LoginManager.getAccount().name);
        assertNotNull(AccountManager.get(RuntimeEnvironment.getApplication())
                .peekAuthToken(LoginManager.getAccount(), Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE));
        User user = UserProvider.get();
        assertEquals("Ana", user.getFirstName());
        assertEquals(1200, user.getPoints());
    }

    @Test
    public void logOutClearsTheUserAndTheAccount() throws InterruptedException {
        signIn(ANA, "Tables4two!");

        LogoutHelper.logout(null);

        assertNull(LoginManager.getAccount());
        assertNull(UserProvider.get());
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE).length);
    }

    @Test
    public void wrongPasswordGivesTheServersErrorAndKeepsTheDinerSignedOut() throws InterruptedException {
        VolleyError error = (VolleyError) signIn(ANA, "wrong");

        assertEquals(401, error.networkResponse.statusCode);
        assertTrue(new String(error.networkResponse.data, StandardCharsets.UTF_8).contains("invalid_grant"));
        assertNull(LoginManager.getAccount());
        assertNull(UserProvider.get());
    }

    private static RegistrationAdapter register(String email) throws InterruptedException {
        RegistrationAdapter adapter = new RegistrationAdapter(null);
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered.set(true);
            }
        });
        adapter.setRegistrationRequest(new RegistrationRequest.Builder().setFirstName("Bo").setLastName("Lind")
                .setEmail(email).setPassword("Secret99").build());
        adapter.fetchResponse();
        await(answered::get);
        return adapter;
    }

    @Test
    public void registrationAddsTheDinerWhoCanThenSignIn() throws InterruptedException {
        assertNull(register("bo.lind@example.com").getError());

        assertTrue(signIn("bo.lind@example.com", "Secret99") instanceof DinerProfile);
        assertEquals("Bo", UserProvider.get().getFirstName());
    }

    @Test
    public void registrationRefusesATakenEmailWithTheServersReason() throws InterruptedException {
        RegistrationAdapter adapter = register(ANA.toUpperCase());

        assertEquals(409, adapter.getError().networkResponse.statusCode);
        assertEquals(RegistrationResponse.Error.ALREADY_REGISTERED, adapter.getErrorResult().getError());
    }
}
