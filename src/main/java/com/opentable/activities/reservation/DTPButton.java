package com.opentable.activities.reservation;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.opentable.bottomsheetdtp.BottomSheetDTPFragment;
import com.opentable.ui.view.TextViewWithIcon;
import com.opentable.utils.DateTimeUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * The date, time and party size of a restaurant's availability search, as a button. A tap opens
 * the date/time/party sheet, whose choice goes to the app's search state; the screen then shows
 * the new values here through {@link #change}.
 */
public class DTPButton extends TextViewWithIcon {
    private static final String DTP_TAG = "restaurant_dtp";

    private long searchTime = System.currentTimeMillis();
    private int partySize = 2;
    private TimeZone timezone = TimeZone.getDefault();
    private boolean waitlistOnly;
    private Lifecycle lifecycle;

    public DTPButton(Context context) {
        this(context, null);
    }

    public DTPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> openPicker());
    }

    /** The sheet opens only while the screen is resumed, so no fragment is added after it was saved. */
    public void registerLifeCycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public void setTimezone(@Nullable TimeZone timezone) {
        this.timezone = timezone != null ? timezone : TimeZone.getDefault();
    }

    public void setAll(long searchTime, int partySize, @Nullable TimeZone timezone) {
        setSearchTime(searchTime);
        setPartySize(partySize);
        setTimezone(timezone);
        setDTPButton();
    }

    public void change(Date dateTime) {
        change(dateTime, partySize);
    }

    public void change(Date dateTime, int partySize) {
        change(dateTime, timezone, partySize, waitlistOnly);
    }

    /**
     * @param waitlistOnly a waitlist-only restaurant seats now: the label shows the party alone
     */
    public void change(Date dateTime, @Nullable TimeZone timezone, int partySize, boolean waitlistOnly) {
        this.waitlistOnly = waitlistOnly;
        setAll(dateTime.getTime(), partySize, timezone);
    }

    /** Shows the present values. */
    public void setDTPButton() {
        if (waitlistOnly) {
            setText(getResources().getQuantityString(com.opentable.R.plurals.date_party_size, partySize, partySize));
        } else {
            setText(DateTimeUtils.INSTANCE.friendlyFormat(searchTime, partySize, getContext(), false));
        }
    }

    private void openPicker() {
        FragmentActivity activity = activity();
        if (activity == null || (lifecycle != null && !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED))) {
            return;
        }
        BottomSheetDTPFragment.createInstance(searchTime, partySize, true, true, "Restaurant Profile")
                .show(activity.getSupportFragmentManager(), DTP_TAG);
    }

    private FragmentActivity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
