/*
 * Tests PhoneLoginActivity's two-step sign-in. The diner enters an email first, then a secret:
 * either their password or a one-time code issued by the server. The activity is launched from its
 * own start intent against the stub server. Each step types into a field, presses the continue
 * button, and then polls the main looper until the screen reacts.
 */
package com.opentable.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.accountmanager.LoginManager;
import com.opentable.models.providers.UserProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    private StubServer server;
    private PhoneLoginActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PhoneLoginActivity.class,
                PhoneLoginActivity.start(RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Polls up to 500 rounds of main-looper idle plus a 10 ms sleep; the final assertTrue fails
     * the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The same continue button submits whichever step is showing.
     */
    private void enter(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.phone_login_continue).performClick();
    }

    private void enterEmailUntilSecretIsAsked(String email) throws InterruptedException {
        enter(R.id.phone_login_email, email);
        await(() -> activity.findViewById(R.id.phone_login_secret).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dinerWithPasswordSignsInWithIt_wrongPasswordShowsTheErrorAndKeepsThemSignedOut() throws InterruptedException {
        enterEmailUntilSecretIsAsked("ana.diner@example.com");

        enter(R.id.phone_login_secret, "wrong");
        TextView error = activity.findViewById(R.id.phone_login_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        // The error must show the app's auth_error string, and a failed attempt must leave no
        // account behind.
        assertEquals(activity.getString(R.string.auth_error), error.getText().toString());
        assertNull(LoginManager.getAccount());

        enter(R.id.phone_login_secret, "Tables4two!");
        // Success finishes the activity with RESULT_OK and loads the user's first name.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ana", UserProvider.get().getFirstName());
    }

    @Test
    public void dinerWithoutPasswordSignsInWithTheEmailedCodeOnce() throws InterruptedException {
        enterEmailUntilSecretIsAsked("dev.nopass@example.com");
        // The fourth stored user is read as this diner's record, and only once the secret step is
        // showing.
        String code = server.data.getAsJsonArray("users").get(3).getAsJsonObject().get("passwordlessCode").getAsString();

        // Picks a wrong code that is sure to differ from the real one: "111111" if the real code
        // is "000000", otherwise "000000".
        enter(R.id.phone_login_secret, "000000".equals(code) ? "111111" : "000000");
        await(() -> activity.findViewById(R.id.phone_login_error).getVisibility() == View.VISIBLE);
        assertNull(LoginManager.getAccount());

        enter(R.id.phone_login_secret, code);
        await(activity::isFinishing);
        // The new account is named by the email.
        assertEquals("dev.nopass@example.com", LoginManager.getAccount().name);
        assertEquals("Dev", UserProvider.get().getFirstName());
    }
}
