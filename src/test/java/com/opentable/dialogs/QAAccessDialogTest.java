/*
 * Opens the QA access dialog over the About screen, submits a wrong password, and checks that the
 * dialog closes without starting any activity.
 */
package com.opentable.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.opentable.activities.About;
import com.stripe.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QAAccessDialogTest {

    @Test
    public void aWrongPasswordOpensNothing() {
        About host = Robolectric.buildActivity(About.class).setup().get();
        QAAccessDialog gate = new QAAccessDialog();
        gate.show(host.getSupportFragmentManager(), "qa");
        // Idling runs the fragment transaction from show, so that getDialog returns the built
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = gate.getDialog();
        ((EditText) dialog.findViewById(R.id.user_input)).setText("qa");
        dialog.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No activity was queued by the About host, so nothing was opened.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }
}
