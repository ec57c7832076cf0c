/*
 * Callback pair reporting a loaded diner profile or the exception that prevented loading it.
 */
package com.opentable.accountmanager;

import com.opentable.dataservices.mobilerest.model.user.DinerProfile;

public interface UserDetailsListener {
	
	void onUserDetailsSuccess(DinerProfile dinerProfile);
	
	void onUserDetailsError(Exception e);
	
}
