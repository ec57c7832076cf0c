package com.opentable.ui.view;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The platform's time picker dialog with a minute step: the time it reports is rounded down to a
 * step (a 10:14 pick with a 15-minute step gives 10:00).
 */
public class TimePickerDialog extends android.app.TimePickerDialog {
    private int minuteInterval = 1;

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute);
    }

    /** Hands the platform's answer on, rounded down, once the dialog exists. */
    private static final class Forward implements android.app.TimePickerDialog.OnTimeSetListener {
        private final OnTimeSetListener listener;
        private TimePickerDialog dialog;

        Forward(OnTimeSetListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int step = dialog.minuteInterval;
            listener.onTimeSet(dialog, hourOfDay, minute / step * step);
        }
    }

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        this(context, new Forward(listener), hourOfDay, minute, is24HourView);
    }

    private TimePickerDialog(Context context, Forward forward, int hourOfDay, int minute, boolean is24HourView) {
        super(context, forward, hourOfDay, minute, is24HourView);
        forward.dialog = this;
    }

    public void setMinuteInterval(int minuteInterval) {
        this.minuteInterval = Math.max(1, minuteInterval);
    }
}
