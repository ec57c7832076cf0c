/*
 * Fragment that hosts a DateTimePartyPicker and reports changes and dismissal to its host
 * activity. newInstance puts the date-time and party size into the arguments. onCreate restores
 * them, with saved state taking precedence. onCreateView pushes them into the picker, applies
 * optional format arguments and aligns the view to an anchor. onSaveInstanceState reads the
 * picker's live values back. The host activity must implement DateTimePartyPickerListener, which
 * serves as both the picker's change listener and the dismiss callback. A tap on the root view
 * pops the back stack, and the open and close transitions fade the root while sliding the picker.
 */
package com.opentable.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.opentable.ui.R;

public class DateTimePartyPickerDialog extends Fragment {
    /**
     * Bundle keys shared by the arguments and the saved state; newInstance sets only the date-time
     * and party-size keys.
     */
    public static final String ARG_PARTYSIZE = "party-size";
    public static final String ARG_DATETIME = "date-time";
    public static final String ARG_ANCHOR_VIEW = "anchor-view";
    public static final String ARG_DAYMONTH_FORMAT = "day-month-format";
    public static final String ARG_USE_24HR_FORMAT = "use-24hr-format";

    /**
     * Created in onCreateView; until then it is null and the getters return 0.
     */
    private DateTimePartyPicker dtp;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private DateTimePartyPickerListener listener;
    /**
     * Values held until the picker exists. If both bundles are null they stay at 0.
     */
    private int partySize;
    private long dateTime;
    private int anchorViewId;

    /**
     * Factory method.
     * @param dateTime DateTime to initialize control to, and eventually pass back out when dialog is closed.
     * @param partySize PartySize to initialize control to, and eventually pass back out when dialog is closed.
     * @return Instance of DateTimePartyPickerDialog fragment.
     */
    public static DateTimePartyPickerDialog newInstance(long dateTime, int partySize) {
        DateTimePartyPickerDialog fragment = new DateTimePartyPickerDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_DATETIME, dateTime);
        args.putInt(ARG_PARTYSIZE, partySize);
        fragment.setArguments(args);
        return fragment;
    }

    
    /**
     * Returns the picker's current value, not the initial field, or 0 before the view exists.
     */
    public long getDateTime() {
        if (dtp != null) {
            return dtp.getDateTime();
        } else {
            return 0;
        }
    }
    
    public int getPartySize() {
        if (dtp != null) {
            return dtp.getPartySize();
        } else {
            return 0;
        }
    }
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // If saved instance state is available, apply it
        Bundle args = savedState != null ? savedState : getArguments();
        if (args != null) {
            // Defaults when a key is missing: a party of 2, the current time, and no anchor (0).
            partySize = args.getInt(ARG_PARTYSIZE, 2);
            dateTime = args.getLong(ARG_DATETIME, System.currentTimeMillis());
            anchorViewId = args.getInt(ARG_ANCHOR_VIEW, 0);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's live values so user edits survive recreation, and falls back to the
        // fields if the view was never created.
        outState.putInt(ARG_PARTYSIZE, dtp != null ? dtp.getPartySize() : partySize);
        outState.putLong(ARG_DATETIME, dtp != null ? dtp.getDateTime() : dateTime);
        outState.putInt(ARG_ANCHOR_VIEW, anchorViewId);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datetimeparty_picker_dialog, container, false);
        assert view != null;
        
        // Dismiss on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Set up datetimepartypicker
        dtp = (DateTimePartyPicker) view.findViewById(R.id.dtp);
        // onAttach runs before onCreateView, so the host listener is already set when it is handed
        // to the picker.
        dtp.setOnDateTimePartyChangedListener(listener);
        dtp.setDateTime(dateTime);
        dtp.setPartySize(partySize);
        
        Bundle args = getArguments();
        if (args != null) {
            // Format options are read only from the original arguments, never from saved state.
            // Absent keys leave the picker's own defaults.
            if (args.containsKey(ARG_DAYMONTH_FORMAT)) {
                dtp.setDayMonthFormat(args.getString(ARG_DAYMONTH_FORMAT));
            }
            if (args.containsKey(ARG_USE_24HR_FORMAT)) {
                dtp.setIs24HourView(args.getBoolean(ARG_USE_24HR_FORMAT));
            }
        }
        
        // If anchorViewId != 0, set the top margin of this view to the top of the anchor view
        if (anchorViewId != 0) {
            // Searches the whole window hierarchy. container must be non-null here, or this call
            // throws.
            View anchorView = container.getRootView().findViewById(anchorViewId);
            if (anchorView != null) {
                // getTop is relative to the anchor's parent and is 0 if the anchor has not been
                // laid out yet.
                int top = anchorView.getTop();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Only margin-capable layout params can take the offset; other kinds leave the
                // view unshifted.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.topMargin = top;
                }
            }
        }
        
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Set reference to listener
        try {
            listener = (DateTimePartyPickerListener) activity;
        } catch (ClassCastException e) {
            // Fails fast with a descriptive message when the host does not implement the listener.
            throw new ClassCastException(activity.toString() + " must implement OnDateTimePartyChangedListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        // Clear out listener references
        if (dtp != null) {
            // Unhooks the picker from the activity so no change events reach it after detach.
            dtp.setOnDateTimePartyChangedListener(null);
        }
        listener = null;
    }
    
    
    /**
     * Returns null for any transition that is neither open nor close, which leaves the default
     * behaviour. On open, a 300 ms fade-in of the root starts the picker's slide-in and cancels it
     * along with itself. Close mirrors this with a 250 ms fade-out and a slide-out.
     */
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;
        
        if ((transit & FragmentTransaction.TRANSIT_FRAGMENT_OPEN) != 0) {
            final Animator slideIn = AnimatorInflater.loadAnimator(getActivity(), R.anim.slide_in_down);
            // The slide moves only the picker, while the fade below applies to the whole root
            // view.
            slideIn.setTarget(dtp);
            
            anim = ObjectAnimator.ofFloat(getView(), "alpha", 0f, 1f);
            anim.setDuration(300);
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    slideIn.start();
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    slideIn.cancel();
                }
            });
        } else if ((transit & FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) != 0) {
            final Animator slideOut = AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_up);
            slideOut.setTarget(dtp);
            
            anim = ObjectAnimator.ofFloat(getView(), "alpha", 1f, 0f);
            anim.setDuration(250);
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    slideOut.start();
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    slideOut.cancel();
                }
            });
        }
        
        return anim;
    }
    
    /**
     * WARNING: This may only be called after the dialog is attached to an activity and has had its view created.
     */
    private void dismiss() {
        // Pops the most recent back-stack entry, then notifies the host. After detach, listener is
        // null and no callback is made.
        getFragmentManager().popBackStack();
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /**
     * Host contract: the picker's change events plus a notification when the dialog is dismissed.
     */
    public interface DateTimePartyPickerListener extends DateTimePartyPicker.OnDateTimePartyChangedListener {
        /**   
         * Called when this dialog is dismissed.
         */
        public void onDismiss(DateTimePartyPickerDialog dialog);
    }
}
