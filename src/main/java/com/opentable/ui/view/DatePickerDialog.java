package com.opentable.ui.view;

import android.content.Context;

/**
 * The platform's date picker dialog, telling its own listener which dialog set the date. It shows
 * wheels with a calendar beside them (the Holo picker), whose calendar view callers move.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    public DatePickerDialog(Context context, final OnDateSetListener listener, int year, int month, int day) {
        super(context, THEME_HOLO_LIGHT, null, year, month, day);
        setOnDateSetListener((view, y, m, d) -> listener.onDateSet(DatePickerDialog.this, y, m, d));
    }
}
