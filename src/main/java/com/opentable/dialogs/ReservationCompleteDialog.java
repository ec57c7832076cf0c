/*
 * Shows a confirmation dialog after a reservation is made or a remote waitlist is joined.
 * getInstance packs the reservation, pay flag and restaurant name into the arguments. onCreateView
 * restores them from saved state when it exists, or else from the arguments, and then fills the
 * title and message. onSaveInstanceState writes the same three keys, so a recreated dialog keeps
 * its data. When it is dismissed, each ListenerHolder fragment in the activity and the activity
 * itself are asked for a listener, and each non-null listener is notified.
 */
package com.opentable.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.opentable.dataservices.mobilerest.model.reservation.ReservationType;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.ReservationStringResolver;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;
import com.stripe.android.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationCompleteDialog  extends DialogFragment {

	/**
	 * These keys are shared by the arguments bundle and the saved state, which lets initExtras
	 * read either one.
	 */
	public static final String ARG_RESERVATION = "ARG_RESERVATION";
	public static final String ARG_PAY_ENABLED = "ARG_PAY_ENABLED";
	public static final String ARG_REST_NAME = "ARG_REST_NAME";


	public boolean payEnabled;
	public String restaurantName;
	public Reservation reservation;

	public interface ReservationCompleteDialogListener {
		public void onDismiss();
	}

	public interface ListenerHolder {
		public ReservationCompleteDialogListener getReservationCompleteDialogListener();
	}

	public View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};

	/**
	 * Values go into the arguments bundle instead of fields so they survive fragment recreation.
	 */
	public static ReservationCompleteDialog getInstance(final Reservation reservation, final boolean payEnabled, final String restaurantName) {

		final ReservationCompleteDialog dialog = new ReservationCompleteDialog();
		final Bundle args = new Bundle();
		args.putParcelable(ARG_RESERVATION, reservation);
		args.putBoolean(ARG_PAY_ENABLED, payEnabled);
		args.putString(ARG_REST_NAME, restaurantName);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		final View view = inflater.inflate(2131558854, container, false);

		// On first creation savedInstanceState is null and the arguments are used. This must run
		// before initViews, which reads reservation.
		initExtras( (savedInstanceState == null)? getArguments(): savedInstanceState );
		initViews(view);

		return view;
	}

	public final void initViews(final View view) {

		final TextView title = (TextView) view.findViewById(R.id.title);
		final TextView message = (TextView) view.findViewById(R.id.message);
		final TextView dismiss = (TextView) view.findViewById(R.id.dialog_dismiss);


		ReservationStringResolver stringResolver = ReservationStringResolver.INSTANCE;

		String titleText = CountryHelper.getInstance().getThanksString(UserDetailManager.get().getUser());
		// Remote waitlist entries get the waitlist-joined text and every other reservation type
		// gets the confirmed text; both resolver calls return string resource ids.
		int messageText = (ReservationType.RemoteWaitlist == reservation.getReservationType())
		? stringResolver.getWaitlistJoinedText(reservation.getRestaurant())
		: stringResolver.getResoConfirmedText(reservation.getRestaurant());

		title.setText(titleText);
		message.setText(messageText);
		dismiss.setOnClickListener(dismissClickListener);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog  = super.onCreateDialog(savedInstanceState);

		// Removes the window title and gives the dialog window a dark framed background.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_dark_frame);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Mirrors getInstance, so initExtras finds the same keys after recreation.
		savedState.putParcelable(ARG_RESERVATION, reservation);
		savedState.putBoolean(ARG_PAY_ENABLED, payEnabled);
		savedState.putString(ARG_REST_NAME, restaurantName);
	}

	public final void initExtras(Bundle extras){
		reservation = extras.getParcelable(ARG_RESERVATION);
		payEnabled = extras.getBoolean(ARG_PAY_ENABLED);
		restaurantName = extras.getString(ARG_REST_NAME);
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);

		// Listeners are collected at dismiss time, so whichever holders exist then are used; an
		// empty list notifies no one.
		List<ReservationCompleteDialogListener> listeners = getListeners();

		if(listeners.size() > 0) {
			for(ReservationCompleteDialogListener listener: listeners) {
				listener.onDismiss();
			}
		}

	}

	/**
	 * Fragment listeners come first, in fragment manager order, then the activity's. A missing or
	 * finishing activity yields an empty list, so nothing is called during teardown. Listeners are
	 * not deduplicated: one listener returned by two holders is called twice.
	 */
	public final List<ReservationCompleteDialogListener> getListeners() {
		final List<ReservationCompleteDialogListener> listeners = new ArrayList<ReservationCompleteDialogListener>();

		final FragmentActivity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			final FragmentManager fragmentManager = activity.getSupportFragmentManager();
			final List<Fragment> fragments = fragmentManager.getFragments();

			// getFragments is guarded against null before it is iterated.
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof ListenerHolder) {
						ListenerHolder holder = (ListenerHolder) fragment;
						ReservationCompleteDialogListener listener =
								holder.getReservationCompleteDialogListener();
						if (listener != null) {
							listeners.add(listener);
						}
					}
				}
			}

			if (activity instanceof ListenerHolder) {
				ListenerHolder holder = (ListenerHolder) activity;
				ReservationCompleteDialogListener listener =
						holder.getReservationCompleteDialogListener();
				if (listener != null) {
					listeners.add(listener);
				}
			}
		}

		return listeners;
	}
}
