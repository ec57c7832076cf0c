/*
 * Binds one checkbox to the stored allowNotifications setting. The box starts from the saved value
 * and shows checked when nothing has been stored yet. Every change is written back at once, so the
 * screen has no separate save step.
 */
package com.opentable.activities.settings.notifications;

import android.os.Bundle;
import android.widget.CheckBox;

import com.opentable.R;
import com.opentable.activities.BaseActivity;
import com.opentable.helpers.SettingsHelper;

/**
 * The diner's notification setting: allow or deny the app's notifications (on until changed).
 */
public class NotificationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);
        setTitle(R.string.allow_notifications);

        final SettingsHelper settings = new SettingsHelper();
        CheckBox allowNotifications = (CheckBox) findViewById(R.id.allow_notifications);
        // The saved state is set before the listener is attached, so loading it does not write the
        // same value straight back.
        allowNotifications.setChecked(settings.getSetting(SettingsHelper.Setting.allowNotifications, true));
        allowNotifications.setOnCheckedChangeListener((button, isChecked) ->
                settings.putSetting(SettingsHelper.Setting.allowNotifications, isChecked));
    }
}
