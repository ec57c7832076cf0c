/*
 * Checked exception carrying only a message string for authentication failures.
 */
package com.opentable.dataservices.provider;

public class AuthException extends Exception {
	private static final long serialVersionUID = -8426188241125460860L;

	public AuthException(String errorString) {
		super(errorString);
	}
}
