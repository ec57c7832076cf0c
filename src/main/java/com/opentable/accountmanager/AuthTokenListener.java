/*
 * Callback pair reporting either an obtained auth token or the exception that prevented one.
 */
package com.opentable.accountmanager;

public interface AuthTokenListener {
	public void OnAuthTokenSuccess(String authToken);
	public void OnAuthTokenError(Exception ex);
}
