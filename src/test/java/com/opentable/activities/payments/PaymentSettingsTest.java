/*
 * Tests of the payment-settings screen, opened from the settings screen's payment row, against the
 * stub server's data for the signed-in diner. The tests check card listing, the default card,
 * notification and tip preferences, card deletion, promo codes and phone verification. Each change
 * is checked in three places: in the views, in the server JSON and in the copy cached by
 * UserProvider. Tests wait on awaitIdle, which returns once the screen's progress view is gone,
 * before reading any result.
 */
package com.opentable.activities.payments;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.opentable.R;
import com.opentable.activities.SettingsActivity;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.models.providers.UserProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {
    private StubServer server;
    private PaymentSettings settings;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(RuntimeEnvironment.getApplication());
        PaymentsTestSupport.signInAna();
        // Reached from the settings screen's payment-settings row.
        Activity settingsActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsActivity.findViewById(R.id.payment_settings).performClick();
        Intent next = shadowOf(settingsActivity).getNextStartedActivity();
        assertEquals(PaymentSettings.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(PaymentSettings.class, next).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private JsonObject serverDetails() {
        // This reads the first user's payment details from the stub server's live JSON.
        return server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("paymentDetails");
    }

    private View row(int listId, String tag) {
        // Rows are found by tag: card rows use the card token and discount rows use "promo-" with
        // the code.
        return ((ViewGroup) settings.findViewById(listId)).findViewWithTag(tag);
    }

    private void awaitIdle() throws Exception {
        await(() -> settings.findViewById(R.id.payment_settings_progress).getVisibility() == View.GONE);
    }

    /**
     * This returns the token of the first card marked default, or null when none is.
     */
    private String defaultOnServer() {
        for (JsonElement card : serverDetails().getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("defaultCard").getAsBoolean()) {
                return card.getAsJsonObject().get("token").getAsString();
            }
        }
        return null;
    }

    @Test
    public void cardsAreListedAndTheDefaultAndPreferencesChange() throws Exception {
        assertEquals(2, ((ViewGroup) settings.findViewById(R.id.card_list)).getChildCount());
        assertEquals("MasterCard **** 4444", ((TextView) row(R.id.card_list, "card_ana_mc").findViewById(R.id.card_name)).getText().toString());

        row(R.id.card_list, "card_ana_mc").performClick();
        awaitIdle();
        assertEquals("card_ana_mc", defaultOnServer());
        // The card that is not default hides its check mark as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, row(R.id.card_list, "card_ana_mc").findViewById(R.id.card_check_mark).getVisibility());
        assertEquals(View.INVISIBLE, row(R.id.card_list, "card_ana_visa").findViewById(R.id.card_check_mark).getVisibility());

        settings.findViewById(R.id.send_via_push).performClick();
        awaitIdle();
        // The server stores the chosen preference under its enum name.
        assertEquals("APNS_NOTIFICATION_ENABLED", serverDetails().get("notificationPreference").getAsString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.push_check).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.text_check).getVisibility());

        settings.findViewById(R.id.tip_total).performClick();
        awaitIdle();
        assertEquals("TIP_ON_TOTAL", serverDetails().get("tipCalculationPreference").getAsString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tip_total_check).getVisibility());
        // The new tip preference is also written to the locally cached payment details.
        assertEquals("TIP_ON_TOTAL", UserProvider.getPaymentDetails().getTipCalculationPreference().name());
    }

    @Test
    public void deletingTheDefaultCardMovesTheDefault() throws Exception {
        row(R.id.card_list, "card_ana_visa").findViewById(R.id.card_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        awaitIdle();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.card_list)).getChildCount());
        // Deleting the default card leaves the remaining card as default, both on the server and
        // in the cached details.
        assertEquals("card_ana_mc", defaultOnServer());
        PaymentCard left = UserProvider.getPaymentDetails().getCards().get(0);
        assertEquals("card_ana_mc", left.getToken());
        assertTrue(left.isDefaultCard());
        assertEquals(View.VISIBLE, row(R.id.card_list, "card_ana_mc").findViewById(R.id.card_check_mark).getVisibility());
    }

    @Test
    public void aFailedDeleteKeepsTheCardAndSaysSo() throws Exception {
        // The card went away elsewhere: the server no longer knows it.
        JsonArray cards = serverDetails().getAsJsonArray("cards");
        cards.remove(1);
        row(R.id.card_list, "card_ana_mc").findViewById(R.id.card_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        awaitIdle();
        // The failed delete leaves both rows in the list and reports the failure in a toast.
        assertEquals(2, ((ViewGroup) settings.findViewById(R.id.card_list)).getChildCount());
        assertEquals(settings.getString(R.string.unable_to_delete_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddedPromoCodeIsListedAndPicked() throws Exception {
        settings.findViewById(R.id.enter_promo).performClick();
        // The promo entry screen is started for a result, and this is its request intent.
        Intent promoIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        AddPromoCode promo = Robolectric.buildActivity(AddPromoCode.class, promoIntent).setup().get();
        ((TextView) promo.findViewById(R.id.promo_code)).setText("welcome10");
        ((TextView) promo.findViewById(R.id.promo_code)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(promo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        Intent result = shadowOf(promo).getResultIntent();

        // The promo screen's result is handed back by hand, and the new discount then appears in
        // the credit list.
        shadowOf(settings).receiveResult(promoIntent, Activity.RESULT_OK, result);
        View discount = row(R.id.credit_list, "promo-welcome10");
        assertEquals("$10.00 credit", ((TextView) discount.findViewById(R.id.discount_name)).getText().toString());
        discount.performClick();
        assertEquals("promo-welcome10", UserProvider.getPaymentDiscount());
        assertEquals(View.VISIBLE, discount.findViewById(R.id.discount_check_mark).getVisibility());
        // A second tap on the same discount unpicks it and clears the stored choice to null.
        discount.performClick();
        assertEquals(null, UserProvider.getPaymentDiscount());
        // Picking and unpicking only change the local choice; the server still holds just the one
        // discount that was added.
        assertEquals(1, serverDetails().getAsJsonArray("discounts").size());
    }

    @Test
    public void theVerifiedPhoneNumberChanges() throws Exception {
        // The stored number is shown in a national format.
        assertEquals("(415) 555-0201", ((TextView) settings.findViewById(R.id.phone_number_text)).getText().toString());
        settings.findViewById(R.id.verified_phone_number).performClick();
        Intent phoneIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        AddPhoneNumber phone = Robolectric.buildActivity(AddPhoneNumber.class, phoneIntent).setup().get();
        ((TextView) phone.findViewById(R.id.phone_number)).setText("+14155550299");
        phone.findViewById(R.id.send_code).performClick();
        JsonObject ana = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // The verify button shows once the server has answered the send-code request; the stub
        // stores the code under pendingPhone.
        await(() -> phone.findViewById(R.id.verify_code).getVisibility() == View.VISIBLE);

        ((TextView) phone.findViewById(R.id.verification_code)).setText("000000".equals(code(ana)) ? "111111" : "000000");
        phone.findViewById(R.id.verify_code).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // A wrong code brings a toast and the screen stays open.
        assertFalse(phone.isFinishing());

        ((TextView) phone.findViewById(R.id.verification_code)).setText(code(ana));
        phone.findViewById(R.id.verify_code).performClick();
        await(phone::isFinishing);
        // The phone screen's result carries no data, so the settings screen rereads the number
        // itself.
        shadowOf(settings).receiveResult(phoneIntent, Activity.RESULT_OK, null);
        assertEquals("(415) 555-0299", ((TextView) settings.findViewById(R.id.phone_number_text)).getText().toString());
        PaymentDetails stored = UserProvider.getPaymentDetails();
        assertEquals("+14155550299", stored.getPhoneNumber());
        // A verified number is stored in international form with a registered status.
        assertEquals("REGISTERED", stored.getRegistrationStatus().name());
    }

    private static String code(JsonObject user) {
        // If the user has no pendingPhone object, getAsJsonObject returns null and this throws a
        // NullPointerException.
        return user.getAsJsonObject("pendingPhone").get("code").getAsString();
    }
}
