package com.opentable.activities;

import android.os.Bundle;

import com.opentable.R;

/**
 * Settings screen hosted inside the navigation drawer layout.
 */
public class SettingsActivity extends NavDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set up the content view
		setContentView(R.layout.settings);
		
		// Set the main content for the drawer layout
		setMainContentView(findViewById(R.id.main_content));		
	}

}
