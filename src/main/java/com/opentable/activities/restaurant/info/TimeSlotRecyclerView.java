/*
 * Sets up its own horizontal, non-reversed LinearLayoutManager when it is built, so a layout file
 * or caller needs to add none. The one-argument constructor passes a null attribute set to the
 * two-argument one.
 */
package com.opentable.activities.restaurant.info;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of time slots: a list that scrolls sideways.
 */
public class TimeSlotRecyclerView extends RecyclerView {

    public TimeSlotRecyclerView(Context context) {
        this(context, null);
    }

    public TimeSlotRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
