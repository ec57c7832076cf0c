/*
 * Compound view that inflates a layout into itself and shows a one-line summary of party size and
 * date-time in its TextView.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opentable.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimePartyPickerAction extends FrameLayout {
    private TextView label;

    public DateTimePartyPickerAction(Context context) {
        this(context, null);
    }

    public DateTimePartyPickerAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this FrameLayout, so findViewById below
        // finds the label.
        inflater.inflate(R.layout.dtp_action_view, this, true);
        label = (TextView) findViewById(R.id.textView);
        // Fixed text shown until setDateTimeParty is called.
        label.setText("Table for 2, Sun, Mar 23 at 7:00 PM");
        // The label mirrors this view's pressed and selected state.
        label.setDuplicateParentStateEnabled(true);
    }
    
    public void setDateTimeParty(long dateTime, int partySize) {
        // Uses the default locale. For example, party 4 gives "Table for 4, Sun, Mar 23 at 7:00
        // PM".
        SimpleDateFormat dateFmt = new SimpleDateFormat("EEE, MMM d 'at' h:mm a");
        label.setText(String.format("Table for %d, ", partySize) + dateFmt.format(new Date(dateTime)));
    }
}
