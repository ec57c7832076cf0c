package com.opentable.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.opentable.utils.DateTimeUtils;

/**
 * A drop-down window holding a DateTimePartyPicker. A click target outside the window (such as a
 * search box in the action bar) takes its click while the window shows.
 */
public class DateTimePartyPickerWindow extends PopupWindow {
    private final Context context;
    private final DateTimePartyPicker picker;
    private View clickTarget;
    private View.OnClickListener clickTargetListener;

    public DateTimePartyPickerWindow(Context context) {
        super(new DateTimePartyPicker(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.picker = (DateTimePartyPicker) getContentView();
        setOutsideTouchable(true);
        setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clickTarget != null && clickTargetListener != null && hits(clickTarget, event)) {
                    clickTargetListener.onClick(clickTarget);
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean hits(View target, MotionEvent event) {
        Rect bounds = new Rect();
        return target.getGlobalVisibleRect(bounds) && bounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public long getDateTime() {
        return picker.getDateTime();
    }

    public void setDateTime(long dateTime) {
        picker.setDateTime(dateTime);
    }

    public int getPartySize() {
        return picker.getPartySize();
    }

    public void setPartySize(int partySize) {
        picker.setPartySize(partySize);
    }

    public void setDayMonthFormat(String format) {
        picker.setDayMonthFormat(format);
    }

    public void setUse24HourFormat(boolean use24HourFormat) {
        picker.setIs24HourView(use24HourFormat);
    }

    public void setOnDateTimePartyChangedListener(DateTimePartyPicker.OnDateTimePartyChangedListener listener) {
        picker.setOnDateTimePartyChangedListener(listener);
    }

    /** "2 people • Today, 7:00 PM", as the search screens show a date, time and party. */
    public String friendlyFormat(long dateTime, int partySize) {
        return DateTimeUtils.friendlyFormat(dateTime, partySize, context, false);
    }

    public void setClickTarget(View target, View.OnClickListener listener) {
        clickTarget = target;
        clickTargetListener = listener;
    }

    /** Closes with no exit animation. */
    public void dismissImmediately() {
        setAnimationStyle(0);
        dismiss();
    }
}
