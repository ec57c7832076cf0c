/*
 * Tests of the promo-code screen against the stub server. A code is sent by the keyboard's done
 * action. An accepted code finishes the activity. A refused one shows a dialog fragment tagged
 * "dialog". The refusal helper reads that dialog's message and closes it, leaving the screen open
 * for another code.
 */
package com.opentable.activities.payments;

import static com.opentable.activities.payments.PaymentsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.opentable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The server's refusals of a promo code, each shown through its message. */
@RunWith(RobolectricTestRunner.class)
public class AddPromoCodeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(RuntimeEnvironment.getApplication());
        PaymentsTestSupport.signInAna();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private String refusal(AddPromoCode promo, String code) throws Exception {
        TextView field = promo.findViewById(R.id.promo_code);
        field.setText(code);
        // The done action sends the code; the test presses no button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> promo.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) promo.getFragmentManager().findFragmentByTag("dialog");
        String message = ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
        dialog.getDialog().findViewById(R.id.done).performClick();
        // The dismissal is applied at once; otherwise the next refusal's wait could find this
        // dialog still under the "dialog" tag and read its old message.
        promo.getFragmentManager().executePendingTransactions();
        return message;
    }

    @Test
    public void aUsedCodeAndAnExpiredOneAreRefusedEachWithItsMessage() throws Exception {
        AddPromoCode promo = Robolectric.buildActivity(AddPromoCode.class).setup().get();
        TextView field = promo.findViewById(R.id.promo_code);
        field.setText("DINNER15");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The first send of DINNER15 is accepted and the screen finishes, so the next instance's
        // send of the same code is answered as already added.
        await(promo::isFinishing);

        AddPromoCode again = Robolectric.buildActivity(AddPromoCode.class).setup().get();
        assertEquals(again.getString(R.string.promo_already_added), refusal(again, "DINNER15"));
        assertEquals(again.getString(R.string.unable_to_add_promo_code), refusal(again, "SUMMER5"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aCodeSentAfterLeavingAndComingBackIsAnswered() throws Exception {
        ActivityController<AddPromoCode> controller = Robolectric.buildActivity(AddPromoCode.class).setup();
        AddPromoCode promo = controller.get();
        assertEquals(promo.getString(R.string.unable_to_add_promo_code), refusal(promo, "SUMMER5"));
        // A full pause, stop, restart and resume cycle; the second send must still reach the
        // server and show the refusal after it.
        controller.pause().stop().restart().resume();
        assertEquals(promo.getString(R.string.unable_to_add_promo_code), refusal(promo, "SUMMER5"));
    }
}
