/*
 * Robolectric test of the reCAPTCHA flow in SafetyNetHelper against a StubServer. Verifying yields
 * a token through onSuccess; sending that token succeeds the first time and fails the second time.
 * outcomes records each callback in order, and await polls the main looper until the list reaches
 * the expected size.
 */
package com.opentable.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetHelperTest {

    @Before
    public void setUp() {
        StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The reCAPTCHA step: the device check's token goes to the server, which takes it once. */
    @Test
    public void recaptchaTokenIsVerifiedByTheServerOnce() throws InterruptedException {
        List<Object> outcomes = new ArrayList<>();
        SafetyNetHelper helper = new SafetyNetHelper(RuntimeEnvironment.getApplication(), "site-key");
        helper.setRecaptchaListener(new RecaptchaListener() {
            @Override
            public void onSuccess(String userResponseToken) {
                // A null token is recorded as "verified", so the server's confirmation can be told
                // apart from the device check's token.
                outcomes.add(userResponseToken == null ? "verified" : userResponseToken);
            }

            @Override
            public void onFailure(Exception e) {
                outcomes.add(e);
            }
        });
        helper.verifyRecaptcha();
        // The verify callback must already have run by this point, or get(0) throws.
        String token = (String) outcomes.get(0);

        helper.sendRecaptchaToken(token);
        await(outcomes, 2);
        // The same token is sent a second time; the server accepts it only once.
        helper.sendRecaptchaToken(token);
        await(outcomes, 3);

        assertEquals("verified", outcomes.get(1));
        // The second send arrives at onFailure.
        assertTrue(outcomes.get(2) instanceof Exception);
    }

    private static void await(List<Object> outcomes, int size) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms. The size must then match exactly, so an extra
        // callback fails as well.
        for (int i = 0; i < 500 && outcomes.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(size, outcomes.size());
    }
}
