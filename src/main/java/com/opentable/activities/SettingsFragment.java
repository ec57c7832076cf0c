/*
 * Shows the settings screen: a row that opens payment settings and a notifications checkbox whose
 * state is read from and written straight back to SettingsHelper.
 */
package com.opentable.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.opentable.R;
import com.opentable.activities.payments.PaymentSettings;
import com.opentable.helpers.SettingsHelper;

public class SettingsFragment extends Fragment {

	View paymentSettings;
	CheckBox allowNotifications;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.settings_fragment, container, false);
		inflateViews(contentView);
		// Runs after inflateViews because both listeners are set on fields that method assigns.
		setClickHandlers();
		return contentView;
	}

	private void inflateViews(View contentView) {

		paymentSettings = contentView.findViewById(R.id.payment_settings);
		
		initAllowNotifications(contentView);
	}

	private void initAllowNotifications(View contentView) {
		allowNotifications = (CheckBox)contentView.findViewById(R.id.allow_notifications);
		SettingsHelper settings = new SettingsHelper();
		// Defaults to true when the setting has never been stored.
		boolean allow = settings.getSetting(SettingsHelper.Setting.allowNotifications, true);
		// Set before setClickHandlers adds the listener, so showing the stored value is not
		// written back as a change.
		allowNotifications.setChecked(allow);
	}
	
	private void setClickHandlers() {
		paymentSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchPaymentSettings();
			}
		});
		
		allowNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateAllowNotifications(isChecked);
			}
		});
	}

	private void launchPaymentSettings() {
		Intent intent = PaymentSettings.start(getActivity());
		startActivity(intent);
	}
	
	private void updateAllowNotifications(boolean allow) {
		// Each toggle is stored at once through a new SettingsHelper; nothing is kept in the
		// fragment.
		SettingsHelper settings = new SettingsHelper();
		settings.putSetting(SettingsHelper.Setting.allowNotifications, allow);
	}



}
