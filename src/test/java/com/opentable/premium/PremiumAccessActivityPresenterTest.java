/*
 * Tests the premium-access presenter against a fake screen that records each call by name, in
 * order. Each presenter comes from the generated factory, fed providers for the user manager, a
 * new scheduler provider and the app component's interactor, so each call to presenter() builds a
 * fresh one. The single test walks from an unverified diner, through verifying a card on the card
 * entry screen, to a later visit as a member, and then to another diner and to no diner.
 */
package com.opentable.premium;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.opentable.R;
import com.opentable.activities.payments.ManualCardEntry;
import com.opentable.activities.payments.PaymentsTestSupport;
import com.opentable.di.AppComponentHolder;
import com.opentable.helpers.LogoutHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.testing.Diners;
import com.opentable.utils.SchedulerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** The verify-your-card call to action of premium access: shown to an unverified diner only. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAccessActivityPresenterTest {

    /** What the presenter asked of its screen, in order. */
    private static final class Screen implements PremiumAccessContract.Activity {
        /**
         * ArrayList's toString gives the "[a, b]" form that the assertions compare against.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void showLoginForCardVerification() {
            calls.add("login");
        }

        @Override
        public void showCardVerificationSnackbar() {
            calls.add("show");
        }

        @Override
        public void hideCardVerificationSnackbar() {
            calls.add("hide");
        }

        @Override
        public void refresh() {
            calls.add("refresh");
        }

        @Override
        public void startCardVerification() {
            calls.add("verify");
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start(RuntimeEnvironment.getApplication());
        PaymentsTestSupport.signInAna();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static PremiumAccessActivityPresenter presenter() {
        return PremiumAccessActivityPresenter_Factory.create(UserDetailManager::get, SchedulerProvider::new,
                () -> AppComponentHolder.INSTANCE.getAppComponent().premiumAccessInteractor()).get();
    }

    @Test
    public void anUnverifiedDinerIsAskedToVerifyAndAVerifiedOneIsNot() throws Exception {
        PremiumAccessActivityPresenter presenter = presenter();
        Screen screen = new Screen();
        presenter.attachView(screen);
        // Resuming shows the snackbar to the unverified diner, and the click then asks the screen
        // to start verification, with no login step since a diner is signed in.
        presenter.onActivityResumed();
        presenter.clickVerifyCard();
        assertEquals("[show, verify]", screen.calls.toString());

        // The card is verified in the card entry screen, which answers the premium screen.
        Intent intent = ManualCardEntry.start(RuntimeEnvironment.getApplication(), true, "Premium Access");
        ManualCardEntry entry = Robolectric.buildActivity(ManualCardEntry.class, intent).setup().get();
        ViewGroup form = entry.findViewById(R.id.card_entry_widget);
        // The values fill the form's first five child fields in order. The year is computed as
        // next year from the current calendar, so it stays one year ahead whenever the test runs.
        String[] values = {"4147200000000002", "3", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), "456", "94110"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        entry.submit();
        // The card entry screen finishes on its own after a successful submit, and its result code
        // is then read.
        await(entry::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());

        // A later visit finds the diner a member.
        await(() -> UserDetailManager.get().getUser().isPremiumAccessMember());
        Screen again = new Screen();
        // Attaching alone, without a resume, is enough for a member's screen to get a single
        // "hide".
        presenter().attachView(again);
        assertEquals("[hide]", again.calls.toString());

        // Another diner on the phone, or none, is still asked: Ana's verification isn't theirs.
        Diners.signIn("ben.eats@example.com", "Oysters&Wine9");
        UserDetailManager.get().loadUser(true);
        Diners.idleUntil(() -> "ben.eats@example.com".equals(UserDetailManager.get().getUser().getEmail()));
        // Two rounds: the first with the second diner signed in, the second after logout with
        // nobody signed in.
        for (int i = 0; i < 2; i++) {
            Screen other = new Screen();
            PremiumAccessActivityPresenter otherPresenter = presenter();
            otherPresenter.attachView(other);
            otherPresenter.onActivityResumed();
            await(() -> other.calls.size() > 1);
            assertEquals("[show]", other.calls.toString());
            LogoutHelper.logout(null);
        }
    }
}
