/*
 * Tests the date, time and party pickers on a minimal host activity that records what the
 * full-screen picker reports. The fragment tests set a time in its time dialog and confirm it.
 * They then check the rounded result through the listener and after the activity is recreated. The
 * dialog test turns the party wheel and taps the dialog to close it.
 */
package com.opentable.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.R;
import com.opentable.ui.view.DateTimePartyPicker;
import com.opentable.ui.view.DateTimePartyPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The date/time/party pickers: the fragment's time dialog in 15-minute steps, and the full-screen
 * picker telling its host of each change and of its closing.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePartyPickerTest {

    /** A screen holding the full-screen picker, as a search screen would. */
    public static class Host extends AppCompatActivity implements DateTimePartyPickerDialog.DateTimePartyPickerListener {
        /**
         * The last party size, time and closed dialog reported to the host; dismissed stays null
         * until a close.
         */
        int party;
        long dateTime;
        DateTimePartyPickerDialog dismissed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window created there uses it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDateTimePartyChanged(DateTimePartyPicker view, int partySize, long time) {
            party = partySize;
            dateTime = time;
        }

        @Override
        public void onDismiss(DateTimePartyPickerDialog dialog) {
            dismissed = dialog;
        }
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        // Seconds and milliseconds are zeroed so two calls for the same hour and minute give equal
        // millisecond values.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void timePickedInTheFragmentIsRoundedDownToAQuarterHour() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DateTimePartyPickerFragment fragment = new DateTimePartyPickerFragment();
        Bundle args = new Bundle();
        args.putLong(DateTimePartyPickerFragment.DATETIME, tomorrowAt(19, 0).getTimeInMillis());
        args.putInt(DateTimePartyPickerFragment.PARTY_SIZE, 4);
        fragment.setArguments(args);
        // commitNow attaches the fragment and creates its view at once, so getView() works on the
        // next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long[] heard = new long[1];
        fragment.setOnDateTimePartyChangedListener((source, dateTime, partySize) -> heard[0] = dateTime);

        fragment.getView().findViewById(R.id.input_time).performClick();
        com.opentable.ui.view.TimePickerDialog dialog = (com.opentable.ui.view.TimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.getTimePicker();
        picker.setHour(21);
        // 21:44 rounds down to the quarter hour below: 44 minutes lies between 30 and 45, so the
        // result is 21:30.
        picker.setMinute(44);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm button posted before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tomorrowAt(21, 30).getTimeInMillis(), heard[0]);
        assertEquals(tomorrowAt(21, 30).getTimeInMillis(), fragment.getDateTime());
        // A time change leaves the party size from the arguments as it was.
        assertEquals(4, fragment.getPartySize());
    }

    @Test
    public void timePickedInTheFragmentSurvivesARotation() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        DateTimePartyPickerFragment fragment = new DateTimePartyPickerFragment();
        Bundle args = new Bundle();
        args.putLong(DateTimePartyPickerFragment.DATETIME, tomorrowAt(19, 0).getTimeInMillis());
        fragment.setArguments(args);
        // The tag finds the fragment again after recreation.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "dtp").commitNow();
        fragment.getView().findViewById(R.id.input_time).performClick();
        com.opentable.ui.view.TimePickerDialog dialog = (com.opentable.ui.view.TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getTimePicker().setHour(21);
        // 21:30 already sits on a quarter hour, so only keeping the value is checked here, not
        // rounding.
        dialog.getTimePicker().setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity; the fragment manager restores the fragment
        // from its saved state.
        controller.recreate();
        DateTimePartyPickerFragment restored = (DateTimePartyPickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dtp");
        assertEquals(tomorrowAt(21, 30).getTimeInMillis(), restored.getDateTime());
    }

    @Test
    public void fullScreenPickerTellsItsHostOfChangesAndClosing() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DateTimePartyPickerDialog dialog = DateTimePartyPickerDialog.newInstance(tomorrowAt(19, 0).getTimeInMillis(), 2);
        // commit is asynchronous, so the looper is idled before the dialog's view and time are
        // read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialog).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tomorrowAt(19, 0).getTimeInMillis(), dialog.getDateTime());

        DateTimePartyPicker picker = dialog.getView().findViewById(R.id.dtp);
        NumberPicker partyWheel = (NumberPicker) picker.getChildAt(2);
        // A turn of the wheel by the diner (the platform tells the listener as it would on a fling).
        partyWheel.setValue(6);
        shadowOf(partyWheel).getOnValueChangeListener().onValueChange(partyWheel, 2, 6);
        assertEquals(6, host.party);
        // A party change reports the date and time with it, unchanged.
        assertEquals(tomorrowAt(19, 0).getTimeInMillis(), host.dateTime);

        assertNull(host.dismissed);
        // Tapping the dialog's root view closes it, and the host's onDismiss gets that same
        // instance.
        dialog.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, host.dismissed);
    }
}
