/*
 * Runs payment registration end to end against the stub server: adding a card, verifying a phone,
 * a card scanned in the setup wizard, and cards that are refused. Each test starts the server and
 * signs in a diner who has no payments account. Robolectric does not pass results between
 * activities, so each test builds the child activity from the captured intent, drives it, and then
 * feeds its result back to the parent with receiveResult.
 */
package com.opentable.activities.payments;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.opentable.Constants;
import com.opentable.R;
import com.opentable.activities.payments.fre.SetupPg1Fragment;
import com.opentable.activities.payments.fre.SetupWizardPg1;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.models.providers.UserProvider;
import com.paymentkit.views.FieldHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetupPaymentsTest {
    /**
     * Kept so that tests can read the server's data after the app has written to it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before signing in, because signIn fetches a token and the profile
        // from it.
        server = StubServer.start(RuntimeEnvironment.getApplication());
        // Ben has no payments account yet.
        PaymentsTestSupport.signIn("ben.eats@example.com", "Oysters&Wine9");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Types a card into the card form: number, expiry month and year, CVC, postal code. */
    static void typeCard(AddACard addACard, String number) {
        // The form's first five children are taken, in order, as number, month, year, CVC and
        // postal code.
        ViewGroup form = addACard.findViewById(R.id.card_entry_widget);
        // The year is two years ahead, so the card is never expired, e.g. a current year of 2030
        // gives "2032".
        String[] values = {number, "12", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2), "123", "94110"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
    }

    @Test
    public void registersAddsACardAndVerifiesThePhone() throws Exception {
        SetupPayments setup = Robolectric.buildActivity(SetupPayments.class).setup().get();
        // The add-card button is enabled only once the payment details have loaded, so this waits
        // for that load.
        await(() -> setup.findViewById(R.id.add_a_card_button).isEnabled());
        // Phone verification stays locked until a card is on file.
        assertFalse(setup.findViewById(R.id.verify_phone_button).isEnabled());
        assertEquals("CARD_INFO_MISSING", UserProvider.getPaymentDetails().getRegistrationStatus().name());

        setup.findViewById(R.id.add_a_card_button).performClick();
        // The intent is kept because receiveResult below must be given the same intent that
        // started the child.
        Intent cardIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
        AddACard addACard = Robolectric.buildActivity(AddACard.class, cardIntent).setup().get();
        // With the form empty, submitting is not possible.
        assertFalse(addACard.findViewById(R.id.add_card_submit).isEnabled());
        typeCard(addACard, "4111111111111111");
        assertTrue(((FieldHolder) addACard.findViewById(R.id.card_entry_widget)).isFieldsValid());
        addACard.findViewById(R.id.add_card_submit).performClick();
        // AddACard finishes only after the server has accepted the card.
        await(addACard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addACard).getResultCode());
        // Hands the card screen's result back to the setup screen, which then unlocks the phone
        // step.
        shadowOf(setup).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(addACard).getResultIntent());
        assertTrue(setup.findViewById(R.id.verify_phone_button).isEnabled());
        // Index 1 of the seed users is the diner signed in by setUp.
        JsonObject card = server.data.getAsJsonArray("users").get(1).getAsJsonObject()
                .getAsJsonObject("paymentDetails").getAsJsonArray("cards").get(0).getAsJsonObject();
        assertEquals("Visa", card.get("type").getAsString());
        // The server keeps only the last four digits of the number, behind a mask.
        assertEquals("**** 1111", card.get("number").getAsString());

        setup.findViewById(R.id.verify_phone_button).performClick();
        Intent phoneIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
        AddPhoneNumber phone = Robolectric.buildActivity(AddPhoneNumber.class, phoneIntent).setup().get();
        ((TextView) phone.findViewById(R.id.phone_number)).setText("+14155550202");
        phone.findViewById(R.id.send_code).performClick();
        // The code field appears only after the send request has returned.
        await(() -> phone.findViewById(R.id.verify_code).isShown());
        JsonObject ben = server.data.getAsJsonArray("users").get(1).getAsJsonObject();
        ((TextView) phone.findViewById(R.id.verification_code)).setText(ben.getAsJsonObject("pendingPhone").get("code").getAsString());
        phone.findViewById(R.id.verify_code).performClick();
        await(phone::isFinishing);
        // The phone screen returns no data; RESULT_OK alone moves the setup to its finished state.
        shadowOf(setup).receiveResult(phoneIntent, Activity.RESULT_OK, null);
        assertEquals(setup.getString(R.string.youre_all_set), ((TextView) setup.findViewById(R.id.setup_payments_header)).getText().toString());
        PaymentDetails stored = UserProvider.getPaymentDetails();
        assertEquals("REGISTERED", stored.getRegistrationStatus().name());

        setup.findViewById(R.id.privacy_policy).performClick();
        // The privacy link is a plain start, not for a result, so it is read from the plain
        // started-activity queue.
        assertEquals(Intent.ACTION_VIEW, shadowOf(setup).getNextStartedActivity().getAction());
    }

    @Test
    public void aCardScannedInTheWizardKeepsItsExpiryAndCounts() throws Exception {
        SetupWizardPg1 wizard = Robolectric.buildActivity(SetupWizardPg1.class).setup().get();
        // TAKE_PHOTO starts the card scanner for a result.
        wizard.onPg1FragmentAction(SetupPg1Fragment.ACTION.TAKE_PHOTO);
        Intent scan = shadowOf(wizard).getNextStartedActivityForResult().intent;
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);
        // The scan gives month 11 and a year three ahead, with no CVC or postal code, which the
        // form must then ask for.
        CreditCard scanned = new CreditCard("4111111111111111", 11, Integer.parseInt(year), null, null, null);
        // Feeding the scan back makes the wizard start AddACard with the scanned card.
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        Intent cardIntent = shadowOf(wizard).getNextStartedActivityForResult().intent;
        AddACard addACard = Robolectric.buildActivity(AddACard.class, cardIntent).setup().get();
        ViewGroup form = addACard.findViewById(R.id.card_entry_widget);
        // Children 1 and 2 are the month and year fields, so the scanned expiry reached the form.
        assertEquals("11", ((EditText) form.getChildAt(1)).getText().toString());
        assertEquals(year, ((EditText) form.getChildAt(2)).getText().toString());
        ((EditText) form.getChildAt(3)).setText("123");
        ((EditText) form.getChildAt(4)).setText("94110");
        addACard.findViewById(R.id.add_card_submit).performClick();
        await(addACard::isFinishing);

        // The wizard's card counts: the setup goes on to the phone, here and on the server.
        shadowOf(wizard).receiveResult(cardIntent, shadowOf(addACard).getResultCode(), shadowOf(addACard).getResultIntent());
        // After the card result the wizard starts SetupPayments; building it from that intent
        // shows the screen the wizard opened.
        SetupPayments setup = Robolectric.buildActivity(SetupPayments.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
        assertTrue(setup.findViewById(R.id.verify_phone_button).isEnabled());
        // The status is read from the server, not from the app's cache.
        assertEquals("PHONE_NUMBER_MISSING", server.data.getAsJsonArray("users").get(1).getAsJsonObject()
                .getAsJsonObject("paymentDetails").get("registrationStatus").getAsString());
    }

    @Test
    public void anExpiredCardCantBeSentAndAnUnsignedAddIsRefused() throws Exception {
        // Built with no intent: the bare card form, with no scanned card.
        AddACard addACard = Robolectric.buildActivity(AddACard.class).setup().get();
        typeCard(addACard, "4111111111111111");
        ((EditText) ((ViewGroup) addACard.findViewById(R.id.card_entry_widget)).getChildAt(2)).setText("2001");
        assertFalse(addACard.findViewById(R.id.add_card_submit).isEnabled());

        // Signed out meanwhile: the processor tokenises the card, but the payments server can't take it.
        typeCard(addACard, "5555555555554444");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Index 0 is the account that signIn in setUp added.
        Account account = manager.getAccountsByType(Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)[0];
        // Clearing the token keeps the account but leaves the app without credentials for the
        // payments server.
        manager.setAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE, null);
        addACard.findViewById(R.id.add_card_submit).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(addACard.getString(R.string.unable_to_add_card), ShadowToast.getTextOfLatestToast());
        assertFalse(addACard.isFinishing());
        // The one token is this card's: tokenising ran even though the add was refused, and the
        // expired card was never sent.
        assertEquals(1, server.data.getAsJsonObject("cardTokens").size());
    }
}
