package com.opentable.activities.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Simple activity for Adding a payment card
 */
public class AddACard extends Activity {

	/**
	 * Helper method to start activity
	 * 
	 * @param context
	 *            Activity context
	 */
	public static Intent start(Context context) {
		// Builds the intent only; the caller has to start it.
		return new Intent(context, AddACard.class);
	}
}
