/*
 * Fragment for the first setup page: its add button opens a popup menu, and picking an entry sends
 * an ACTION to the host activity through FragmentListener. The listener is the activity itself,
 * cast in onAttach and cleared in onDetach, so actions chosen while detached are dropped.
 * newInstance stores the user string in the arguments bundle, which onCreate reads back.
 */
package com.opentable.activities.payments.fre;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.opentable.R;

/**
 *
 * Use the {@link SetupPg1Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SetupPg1Fragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
    /**
     * Tag the host uses when adding this fragment, so it can be found again by tag.
     */
    public static final String TAG = "Pg1";

    private static final String ARG_USER = "user";

    /**
     * Value passed to newInstance; stays null when no arguments were set.
     */
    private String user;

    public static enum ACTION {TAKE_PHOTO, ENTER_MANUALLY}

    /**
     * Non-null only between onAttach and onDetach; callers check it for null before use.
     */
    private FragmentListener listener;

    public static interface FragmentListener {
        public void onPg1FragmentAction(ACTION action);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 The user.
     * @return A new instance of fragment SetupPg1Fragment.
     */
    public static SetupPg1Fragment newInstance(String param1) {
        SetupPg1Fragment fragment = new SetupPg1Fragment();
        Bundle args = new Bundle();
        // Arguments are kept by the framework and handed back when the fragment is recreated,
        // unlike constructor parameters.
        args.putString(ARG_USER, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getString(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.pay_setup_pg1, container, false);

        result.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(v);
            }
        });

        return result;
    }

    private void showAddMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        // The listener is set before show so the first click already reaches onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.pay_setup_cc_entry_actions);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Unknown ids return false so the click is left for other handlers.
        boolean consumed = true;
        switch (menuItem.getItemId()) {
            case R.id.action_photo :
                launchCardCapture();
                break;
            case R.id.action_manual :
                launchCCForm();
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    private void launchCardCapture() {
        // The host starts card.io's scanner.
        if (listener != null) {
            listener.onPg1FragmentAction(ACTION.TAKE_PHOTO);
        }
    }

    private void launchCCForm() {
        // The host opens the card form.
        if (listener != null) {
            listener.onPg1FragmentAction(ACTION.ENTER_MANUALLY);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity.
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Pg1FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity so it is not held after detach.
        listener = null;
    }

}
