/*
 * Shows the Google Play services error dialog for a given error code; create stores both codes as
 * fragment arguments, so onCreateDialog can rebuild the dialog after the fragment is recreated.
 */
package com.opentable.googleplus;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class GooglePlayServicesErrorDialogFragment extends DialogFragment {
	public static final String ARG_ERROR_CODE = "errorCode";
	public static final String ARG_REQUEST_CODE = "requestCode";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The request code is the one the dialog's resolution result comes back to the activity
		// with.
		return GooglePlayServicesUtil.getErrorDialog(
				args.getInt(ARG_ERROR_CODE),
				getActivity(),
				args.getInt(ARG_REQUEST_CODE));
	}
	
	public static DialogFragment create(int errorCode, int requestCode) {
		DialogFragment fragment = new GooglePlayServicesErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ERROR_CODE, errorCode);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		fragment.setArguments(args);
		return fragment;
	}
}
