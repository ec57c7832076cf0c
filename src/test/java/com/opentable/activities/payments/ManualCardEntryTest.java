/*
 * Tests of the manual card-entry screen for a signed-in diner. The typed helper builds the screen
 * with or without the Capital One flag and fills the form's first five fields in order. A plain
 * card goes straight back to the caller as result extras. A Capital One card is checked on the
 * stub server, which grants premium access on success and answers with a toast otherwise.
 */
package com.opentable.activities.payments;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.opentable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ManualCardEntryTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        PaymentsTestSupport.signInAna();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static ManualCardEntry typed(boolean capitalOne, String number) {
        Intent intent = ManualCardEntry.start(RuntimeEnvironment.getApplication(), capitalOne, "Premium Dialog");
        ManualCardEntry entry = Robolectric.buildActivity(ManualCardEntry.class, intent).setup().get();
        ViewGroup form = entry.findViewById(R.id.card_entry_widget);
        // The values must match the order of the form's children: number, month, year, CVV and
        // postal code. The year is next year, so the expiry stays in the future whenever the test
        // runs.
        String[] values = {number, "7", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), "321", "94110"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        return entry;
    }

    @Test
    public void theTypedCardGoesBackToTheCaller() {
        ManualCardEntry entry = typed(false, "4111 1111 1111 1111");
        // The cardholder name is filled in from the signed-in diner.
        assertEquals("Ana Reyes", ((TextView) entry.findViewById(R.id.cardholder_name_field)).getText().toString());
        // Without the Capital One flag, submit sets the result at once, so no wait is needed
        // before reading it.
        entry.submit();
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The spaces typed in the number are removed in the returned extra.
        assertEquals("4111111111111111", result.getStringExtra(ManualCardEntry.EXTRA_CARD_NUMBER));
        assertEquals(7, result.getIntExtra(ManualCardEntry.EXTRA_CARD_EXP_MONTH, 0));
        assertEquals("321", result.getStringExtra(ManualCardEntry.EXTRA_CARD_CVV));
        assertEquals("Ana Reyes", result.getStringExtra(ManualCardEntry.EXTRA_CARD_CARDHOLDER));
    }

    @Test
    public void aCapitalOneCardIsTokenisedAndVerifiedForPremiumAccess() throws Exception {
        ManualCardEntry entry = typed(true, "5524330000000007");
        assertEquals("Add your Capital One card", ((TextView) entry.findViewById(R.id.add_card_title)).getText().toString());
        entry.submit();
        await(entry::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // A successful Capital One check is recorded on the server as premium access that ignores
        // the points check.
        assertEquals(true, server.data.getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("premiumAccess").get("ignorePointsCheck").getAsBoolean());
    }

    @Test
    public void aCardOfNoProgrammeIsRefusedWithItsMessage() throws Exception {
        // A number the stub server does not accept as a Capital One card gets the validation
        // message and leaves the screen open.
        ManualCardEntry entry = typed(true, "4111111111111111");
        entry.submit();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(entry.getString(R.string.premium_access_validation_error_10),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(entry.isFinishing());
    }
}
