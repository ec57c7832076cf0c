package com.opentable.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Spinner;

import com.opentable.R;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.ui.view.DatePickerDialog;
import com.opentable.ui.view.TimePickerDialog;
import com.opentable.utils.SearchUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Date button, time button and party-size spinner. searchTime is always kept at whole 15-minute
 * steps with zero seconds. The listener hears only about changes the user makes.
 */
@SuppressWarnings("ResourceType")
public class DateTimePartyPickerFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static String PARTY_SIZE = "party-size";
    public static String DATETIME = "datetime";

    public long getDateTime() {
        return searchTime.getTimeInMillis();
    }

    /**
     * The value is rounded by nearestValidTime, so the stored time may differ. Requires the view
     * to exist, and does not notify.
     */
    public void setDateTime(long datetime) {
        updateDateTime(datetime);
    }

    public int getPartySize() {
        return partySize;
    }

    /**
     * The spinner position is value-1, so only 1 to 20 are valid. Requires the view to exist.
     */
    public void setPartySize(int value) {
        updatePartySize(value);
    }

    /**
     * Attach this listener to be notifed when we've changed settings.
     */
    public void setOnDateTimePartyChangedListener(OnDateTimePartyChangedListener l) {
        listener = l;
    }

    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    private Button dateButton;
    private Button timeButton;
    private Spinner partySizeSpinner;

    private OnDateTimePartyChangedListener listener;

    private int partySize;
    private Calendar searchTime;

    /** Enable or disable all external manipulation (button taps, etc.) */
    public void setEnabled(boolean yesNo) {
        dateButton.setEnabled(yesNo);
        timeButton.setEnabled(yesNo);
        partySizeSpinner.setEnabled(yesNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate our layout from pre-defined XML
        View content = inflater.inflate(R.layout.date_time_party_picker, null);

        // locate the date controls
        dateButton = (Button) content.findViewById(R.id.input_date);
        timeButton = (Button) content.findViewById(R.id.input_time);
        partySizeSpinner = (Spinner) content.findViewById(R.id.input_party_size);

        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);

        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (searchTime != null) {
            outState.putInt(PARTY_SIZE, partySize);
            outState.putLong(DATETIME, searchTime.getTimeInMillis());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // default our data (e.g., time, party size)
        initData(savedInstanceState == null ? getArguments() : savedInstanceState);

        // update anything associated with our UI
        initViews();
    }

    /**
     * A partySize of 0 or a null searchTime means unset, and values already set are kept. With no
     * bundle the defaults are 2 and now. With a bundle but no DATETIME, SearchUtil's default time
     * is used.
     */
    private void initData(Bundle args) {
        if (args == null) {
            // resort to defaults
            if (partySize == 0) {
                partySize = 2;
            }

            if (searchTime == null) {
                searchTime = Calendar.getInstance();
            }
        } else {
            // read from saved state, but don't override
            if (partySize == 0) {
                partySize = args.getInt(PARTY_SIZE, 2);
            }

            // default the time to whatever SearchUtil recommends
            Calendar c = Calendar.getInstance();

            if (args.containsKey(DATETIME)) {
                c.setTimeInMillis(args.getLong(DATETIME));
            } else {
                c.setTime(SearchUtil.getDefaultReservationTime());
            }

            if (searchTime == null) {
                searchTime = c;
            }
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // initialize our date/time values from the current searchTime
        updateDateTime(searchTime);

        // also, set up our data picker, if we haven't already.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(getActivity(), this,
                    searchTime.get(Calendar.YEAR),
                    searchTime.get(Calendar.MONTH),
                    searchTime.get(Calendar.DAY_OF_MONTH));

            final int sdk = Build.VERSION.SDK_INT;

            // setMinDate and the calendar view exist only from HONEYCOMB.
            if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                // limit to nothing in the past
                Calendar today = Calendar.getInstance();
                // Midnight, so that today itself stays selectable.
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                datePicker.getDatePicker().setMinDate(today.getTimeInMillis());

                // make the picker's calendar view show the search date
                fixUpDatePickerCalendarView(searchTime);
            }
        }

        if (timePicker == null) {
            timePicker = new TimePickerDialog(getActivity(), this,
                    searchTime.get(Calendar.HOUR_OF_DAY), searchTime.get(Calendar.MINUTE),
                    DomainHelper.use24HourFormat());
            // Matches the 15-minute rounding in nearestValidTime.
            timePicker.setMinuteInterval(15);
        }

        if (partySizeSpinner != null) {
            final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(),
                    R.layout.party_size_spinner_item,
                    new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20});

            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

            partySizeSpinner.setAdapter(adapter);
            partySizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real change notifies. The setSelection calls during init and in
                    // setPartySize fire this with the same value.
                    final int value = adapter.getItem(position);

                    if (partySize != value) {
                        partySize = value;
                        notifyChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nothing doing
                }
            });

            // Party size 5 is position 4. A size outside 1 to 20 gives a position outside the
            // adapter.
            partySizeSpinner.setSelection(partySize - 1);
        }
    }

    /** Returns a copy of the calendar moved out of the past and rounded down to a 15-minute interval. */
    private static Calendar nearestValidTime(Calendar dateTime) {
        // reservations can only be made in 15-minute increments; we have to round down
        Calendar c = null;

        if (dateTime != null) {
            c = (Calendar) dateTime.clone();

            // still not in the past?
            final long now = System.currentTimeMillis();

            if (c.getTimeInMillis() < now) {
                c.setTimeInMillis(now);
                // move the search time 15 minutes later -- the next reservation interval will be there
                c.add(Calendar.MINUTE, 15);
            }

            // reduce seconds to zero
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // round the minute down to the previous 15 minute interval
            final int minutes = c.get(Calendar.MINUTE);
            c.set(Calendar.MINUTE, (minutes / 15) * 15);
        }

        return c;
    }

    private void updateDateTime(long datetime) {
        if (searchTime != null) {
            searchTime.setTimeInMillis(datetime);
        } else {
            searchTime = Calendar.getInstance();
            searchTime.setTimeInMillis(datetime);
        }

        updateDateTime(searchTime);
    }

    private void updateDateTime(Calendar dateTime) {
        // searchTime is replaced by a rounded copy, not the caller's object.
        searchTime = nearestValidTime(dateTime);

        final Date date = searchTime.getTime();

        dateButton.setText(ResourceHelper.getSortDateFormatWithoutYear().format(date));
        timeButton.setText(ResourceHelper.getTimeFormat().format(date));
    }

    private void updatePartySize(int value) {
        partySize = value;
        partySizeSpinner.setSelection(value - 1, true);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // redo datetime
        Calendar newDateTime = (Calendar) searchTime.clone();
        newDateTime.set(Calendar.YEAR, year);
        newDateTime.set(Calendar.MONTH, month);
        newDateTime.set(Calendar.DAY_OF_MONTH, day);
        newDateTime = nearestValidTime(newDateTime);

        // Picks that round to the current slot change nothing and send no notification.
        if (newDateTime.getTimeInMillis() != searchTime.getTimeInMillis()) {
            updateDateTime(newDateTime);
            notifyChanged();
        }

        // sync the picker
        syncPickersToSearchTime();
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute) {
        // redo datetime
        Calendar newDateTime = (Calendar) searchTime.clone();
        newDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newDateTime.set(Calendar.MINUTE, minute);
        newDateTime = nearestValidTime(newDateTime);

        if (newDateTime.getTimeInMillis() != searchTime.getTimeInMillis()) {
            updateDateTime(newDateTime);
            notifyChanged();
        }

        // sync the picker
        syncPickersToSearchTime();
    }

    /**
     * Puts the pickers back on the rounded value. For example, a 10:07 pick shows as 10:00.
     */
    private void syncPickersToSearchTime() {
        datePicker.updateDate(searchTime.get(Calendar.YEAR),
                searchTime.get(Calendar.MONTH),
                searchTime.get(Calendar.DAY_OF_MONTH));
        timePicker.updateTime(searchTime.get(Calendar.HOUR_OF_DAY), searchTime.get(Calendar.MINUTE));

        fixUpDatePickerCalendarView(searchTime);
    }

    @Override
    public void onClick(View v) {
        if (v == dateButton) {
            datePicker.show();
        } else if (v == timeButton) {
            timePicker.show();
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDateTimePartyChanged(this, searchTime.getTimeInMillis(), partySize);
        }
    }

    /**
     * Forces the date picker's calendar view to show the given date by first jumping
     * two years ahead and then back to the date.
     */
    private void fixUpDatePickerCalendarView(Calendar date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CalendarView cal = datePicker.getDatePicker().getCalendarView();

            if (cal != null) {
                // move forward by 2 years
                Calendar ahead = (Calendar) date.clone();
                ahead.add(Calendar.MONTH, 24);

                // set the date; this seems to be enough to force the picker to load this date later
                cal.setDate(ahead.getTimeInMillis(), false, true);

                // now reset to intent
                cal.setDate(date.getTimeInMillis(), false, true);
            }
        }
    }

    public interface OnDateTimePartyChangedListener {
        public void onDateTimePartyChanged(DateTimePartyPickerFragment source, long dateTime, int partySize);
    }
}
