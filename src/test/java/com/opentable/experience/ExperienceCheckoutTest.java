/*
 * Walks a priced experience from its details, through checkout, to a booking, and checks how
 * checkout totals are computed. A stub server's reservations list shows whether a booking was
 * made. laidOut gives a RecyclerView a fixed-size layout pass so its rows exist, and firstFreeSlot
 * and button then search the action buttons in those rows. The first test picks a slot, adds a
 * wine pairing and checks the summary. It then passes each screen's result back up by hand through
 * confirmation, wallet and card form. The second test starts checkout straight from a built offer
 * and checks how points and tips change the total.
 */
package com.opentable.experience;

import static com.opentable.search.SearchTabTest.nextWednesdayAt;
import static com.opentable.search.SearchTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.activities.ConfirmReservation;
import com.opentable.activities.reservation.creditcard.CreditCardVerificationActivity;
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType;
import com.opentable.experience.transaction.ExperienceTransactionActivity;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.RestaurantOffer;
import com.opentable.payments.WalletActivity;
import com.opentable.testing.Diners;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import stubserver.StubServer;

/** A priced experience is checked out (totals from the server) between its details and its booking. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceCheckoutTest {

    /**
     * Kept so the test can count the stub server's reservations before and after booking.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Rows are only created after measure and layout. 720 by 6000 is large enough for every
        // row to be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /**
     * Returns the first enabled button whose label contains a colon, taking rows and buttons in
     * order, or null if none is laid out yet. Each row must hold an experience_item_actions group
     * of buttons.
     */
    private static Button firstFreeSlot(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup actions = list.getChildAt(i).findViewById(R.id.experience_item_actions);
            for (int j = 0; j < actions.getChildCount(); j++) {
                Button b = (Button) actions.getChildAt(j);
                if (b.isEnabled() && b.getText().toString().contains(":")) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void checkoutTotalsGoOnToTheConfirmationAndTheCardFormBooks() throws InterruptedException {
        // The user is loaded before checkout, so the later confirmation and card steps see a
        // signed-in diner.
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> UserDetailManager.get().getUser().isLoggedIn());
        ExperienceDetailActivity detail = Robolectric.buildActivity(ExperienceDetailActivity.class,
                ExperienceDetailActivity.start(RuntimeEnvironment.getApplication(), "501", "101", nextWednesdayAt(19), null)).setup().get();
        ExperienceDetailFragment fragment = (ExperienceDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.experience_detail_container);
        RecyclerView slots = fragment.requireView().findViewById(R.id.experience_detail_recyclerview);
        Diners.idleUntil(() -> firstFreeSlot(laidOut(slots)) != null);
        firstFreeSlot(slots).performClick();

        // The one-slot array lets the lambda keep the intent. Once the slot is set it is not
        // polled again, because each getNextStartedActivityForResult call removes what it returns.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Diners.idleUntil(() -> started[0] != null || (started[0] = shadowOf(detail).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult checkout = started[0];
        assertEquals(ExperienceTransactionActivity.class.getName(), checkout.intent.getComponent().getClassName());
        ExperienceTransactionActivity transaction = Robolectric.buildActivity(ExperienceTransactionActivity.class, checkout.intent).setup().get();
        // The offer's add-ons come first: one wine pairing is picked.
        ViewGroup addOns = transaction.findViewById(R.id.experience_add_ons_list);
        assertTrue(texts(addOns).contains("Wine pairing"));
        ((ViewGroup) addOns.getChildAt(0).findViewById(R.id.experience_item_actions)).getChildAt(1).performClick();
        transaction.findViewById(R.id.continue_btn).performClick();
        // The summary list exists only after continue moves checkout on from the add-ons.
        Diners.idleUntil(() -> transaction.findViewById(R.id.experience_summary_recyclerview) != null);
        RecyclerView summary = transaction.findViewById(R.id.experience_summary_recyclerview);
        // 2 guests at 95.00 and a 45.00 wine pairing, a 3% service fee, 8.5% tax on both, and the 20% tip picked at first.
        Diners.idleUntil(() -> texts(laidOut(summary)).contains("$309.62"));
        assertTrue(texts(summary).contains("Wine pairing × 1"));

        transaction.findViewById(R.id.continue_btn).performClick();
        // Continue on the summary ends checkout with RESULT_OK and the totals in cents, so 309.62
        // becomes 30962.
        assertEquals(Activity.RESULT_OK, shadowOf(transaction).getResultCode());
        Intent result = shadowOf(transaction).getResultIntent();
        assertEquals(30962, ((ExperienceSummaryInfo) result.getParcelableExtra("totalsSummary")).getTotalPrice());

        // Hands the checkout result to the details screen as Android would, and the details screen
        // then starts the confirmation.
        shadowOf(detail).receiveResult(checkout.intent, Activity.RESULT_OK, result);
        Intent[] confirmation = new Intent[1];
        // Other starts are drained and skipped until the confirmation intent appears.
        Diners.idleUntil(() -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ConfirmReservation.class.getName())) {
                confirmation[0] = next;
            }
            return confirmation[0] != null;
        });
        // The confirmation carries the checkout totals unchanged.
        assertEquals(30962, ((ExperienceSummaryInfo) confirmation[0].getParcelableExtra("totalsSummary")).getTotalPrice());

        // "Purchase" opens the card form that the slot lock sets up (Done), and the card books it.
        ConfirmReservation confirm = Robolectric.buildActivity(ConfirmReservation.class, confirmation[0]).setup().get();
        confirm.findViewById(R.id.action_submit).performClick();
        // Purchase opens the wallet for a result, and the wallet in turn opens the card form for a
        // result.
        ShadowActivity.IntentForResult wallet = shadowOf(confirm).getNextStartedActivityForResult();
        WalletActivity walletActivity = Robolectric.buildActivity(WalletActivity.class, wallet.intent).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(walletActivity).getNextStartedActivityForResult();
        CreditCardVerificationActivity card = Robolectric.buildActivity(CreditCardVerificationActivity.class, form.intent).setup().get();
        // The card form's options menu is built by hand on a MenuBuilder, so its first item can be
        // checked and clicked.
        Menu menu = new MenuBuilder(card);
        card.onCreateOptionsMenu(menu);
        MenuItem done = menu.getItem(0);
        assertEquals(card.getString(R.string.done), done.getTitle().toString());
        ((EditText) card.findViewById(R.id.cardholder_name)).setText("Ben Eats");
        ViewGroup fields = card.findViewById(R.id.card_entry_widget);
        // The values go into the entry widget's children in their order. The expiry year is two
        // years ahead, so it is never in the past.
        String[] values = {"4111111111111111", "12", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2), "123", "94110"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        // Done is clicked through its action view, not through the menu item itself.
        done.getActionView().performClick();
        Diners.idleUntil(card::isFinishing);
        // Results travel back by hand: from the card to the wallet, then from the wallet to the
        // confirmation.
        shadowOf(walletActivity).receiveResult(form.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(confirm).receiveResult(wallet.intent, shadowOf(walletActivity).getResultCode(), shadowOf(walletActivity).getResultIntent());
        // Counted before the second Purchase, so one more reservation shows that the booking
        // reached the server.
        int before = server.data.getAsJsonArray("reservations").size();
        confirm.findViewById(R.id.action_submit).performClick();
        Diners.idleUntil(() -> server.data.getAsJsonArray("reservations").size() == before + 1);
    }

    @Test
    public void pointsSpentLowerTheTotal() throws InterruptedException {
        Diners.signIn(Diners.ANA, Diners.ANA_PASSWORD);
        UserDetailManager.get().loadUser(true);
        // Waits until Ana's loaded user reports a points balance above zero.
        Diners.idleUntil(() -> UserDetailManager.get().getUser().getPoints() > 0);
        // Experience 501 is priced at 9500 cents, or 95.00, a cover.
        RestaurantOffer offer = new RestaurantOffer(501, "Truffle Tasting Menu", null, null, null, null, false, 0,
                new RestaurantOffer.PricePerCover(9500, 100, "USD", true), false, true, null);
        // Starts for 2 guests with no add-ons.
        Intent start = ExperienceTransactionActivity.start(RuntimeEnvironment.getApplication(), offer, 2, nextWednesdayAt(19),
                ExperienceAddOnsAvailabilityType.NONE, "Trattoria Lanterna", "101", false, ExperienceTransactionActivity.ENTRY_POINT_SUMMARY);
        ExperienceTransactionActivity transaction = Robolectric.buildActivity(ExperienceTransactionActivity.class, start).setup().get();
        RecyclerView summary = transaction.findViewById(R.id.experience_summary_recyclerview);
        // Before points: 190.00, a fee of 5.70, tax of 8.5% of 195.70 = 16.63, and a tip of 20% of
        // 190.00 = 38.00, for a total of 250.33.
        Diners.idleUntil(() -> button(laidOut(summary), "1000 points") != null && texts(summary).contains("$250.33"));

        button(summary, "1000 points").performClick();
        // 10.00 off the 190.00 before the fee and tax; the 20% tip stays on the full price.
        Diners.idleUntil(() -> texts(laidOut(summary)).contains("$239.16"));
        assertTrue(texts(summary).contains("-$10.00"));

        // Another tip changes the total with it: 18% is 34.20; a custom tip of 25.00 is added as it is.
        button(summary, "18%").performClick();
        // The 18% tip replaces the 20% one: 239.16 - 38.00 + 34.20 = 235.36.
        Diners.idleUntil(() -> texts(laidOut(summary)).contains("$235.36"));
        assertTrue(texts(summary).contains("$34.20"));
        button(summary, transaction.getString(R.string.experiences_summary_custom_tip)).performClick();
        Diners.idleUntil(() -> transaction.findViewById(R.id.custom_tip_input) != null);
        ((EditText) transaction.findViewById(R.id.custom_tip_input)).setText("25");
        transaction.findViewById(R.id.custom_tip_done).performClick();
        // The custom tip replaces the 18% one: 239.16 - 38.00 + 25.00 = 226.16.
        Diners.idleUntil(() -> texts(laidOut(summary)).contains("$226.16"));
        transaction.findViewById(R.id.continue_btn).performClick();
        ExperienceSummaryInfo sent = shadowOf(transaction).getResultIntent().getParcelableExtra("totalsSummary");
        // The result holds the total and the custom tip in cents.
        assertEquals(22616, sent.getTotalPrice());
        assertEquals(2500, sent.getTipAmount());
    }

    /**
     * Returns the first button in a laid-out row whose label equals the given text exactly, or
     * null if there is none. Each row must hold an experience_item_actions group, and any child in
     * it that is not a Button is skipped.
     */
    private static Button button(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup actions = list.getChildAt(i).findViewById(R.id.experience_item_actions);
            for (int j = 0; j < actions.getChildCount(); j++) {
                if (actions.getChildAt(j) instanceof Button && label.equals(((Button) actions.getChildAt(j)).getText().toString())) {
                    return (Button) actions.getChildAt(j);
                }
            }
        }
        return null;
    }
}
