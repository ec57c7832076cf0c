/*
 * Covers the payments introduction and the first wizard page. PaymentsFRE records in shared
 * preferences that the intro was seen; after that, an unforced start closes it at once and a
 * forced start shows it again. The wizard page offers a scan or manual entry through a popup menu,
 * and both paths end in AddACard, with the scanned card passed along when there is one.
 */
package com.opentable.activities.payments.fre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.opentable.R;
import com.opentable.activities.payments.AddACard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

@RunWith(RobolectricTestRunner.class)
public class PaymentsFRETest {

    @Test
    public void introShowsOnceUnlessForcedAndLeadsToTheSetupWizard() {
        // Clearing the preferences makes the intro count as unseen, so the first start shows it.
        PaymentsFRE.clearSharedPrefs();
        PaymentsFRE first = Robolectric.buildActivity(PaymentsFRE.class, PaymentsFRE.start(RuntimeEnvironment.getApplication(), false)).setup().get();
        assertFalse(first.isFinishing());
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) first.findViewById(R.id.pager)).getAdapter().getCount());
        // The submit button on the third page leads on to the wizard.
        first.findViewById(R.id.page_three).findViewById(R.id.submit).performClick();
        assertEquals(SetupWizardPg1.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Only create() is needed: a second unforced start finishes during onCreate because the
        // intro was seen above.
        assertTrue(Robolectric.buildActivity(PaymentsFRE.class, PaymentsFRE.start(RuntimeEnvironment.getApplication(), false)).create().get().isFinishing());
        // true forces the intro to show in spite of the stored flag.
        assertFalse(Robolectric.buildActivity(PaymentsFRE.class, PaymentsFRE.start(RuntimeEnvironment.getApplication(), true)).setup().get().isFinishing());
    }

    @Test
    public void theWizardScansACardIntoTheCardFormOrOpensTheFormDirectly() {
        SetupWizardPg1 wizard = Robolectric.buildActivity(SetupWizardPg1.class).setup().get();
        // The page is found by its tag, so its menu handler can be called directly.
        SetupPg1Fragment page = (SetupPg1Fragment) wizard.getSupportFragmentManager().findFragmentByTag(SetupPg1Fragment.TAG);
        // The add button opens a popup; its items are then read from the latest popup Robolectric
        // recorded.
        page.getView().findViewById(R.id.add_button).performClick();
        MenuItem photo = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_photo);
        // The click is delivered to the fragment's handler directly rather than through the popup
        // view.
        page.onMenuItemClick(photo);
        Intent scan = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());

        CreditCard scanned = new CreditCard("4111111111111111", 12, 2030, "123", null, null);
        shadowOf(wizard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        Intent form = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(AddACard.class.getName(), form.getComponent().getClassName());
        // The scanned card travels to AddACard as a parcelable extra, with its number unchanged.
        assertEquals("4111111111111111", ((CreditCard) form.getParcelableExtra(AddACard.EXTRA_SCANNED_CARD)).cardNumber);

        // The manual item reuses the same popup and opens AddACard without a scan.
        page.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_manual));
        assertEquals(AddACard.class.getName(), shadowOf(wizard).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
