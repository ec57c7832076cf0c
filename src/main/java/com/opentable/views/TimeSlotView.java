package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One time slot button: its time (or a label such as "Join waitlist") on the slot background,
 * which tells available, selected and unavailable slots apart.
 */
public class TimeSlotView extends AppCompatTextView {

    public TimeSlotView(Context context) {
        super(context);
    }

    public TimeSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
