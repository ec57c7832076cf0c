/*
 * Checks that notifications start allowed and that unticking the box is still unticked in a newly
 * built settings activity.
 */
package com.opentable.activities.settings.notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    private CheckBox allow() {
        return Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get().findViewById(R.id.allow_notifications);
    }

    @Test
    public void notificationsAreAllowedUntilTheDinerDeniesThem() {
        CheckBox allow = allow();
        assertTrue(allow.isChecked());
        allow.performClick();
        // A fresh activity is built here, so the unchecked state must come from a stored setting
        // rather than from the old view.
        assertFalse(allow().isChecked());
    }
}
