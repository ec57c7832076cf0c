/*
 * Checked exception carrying an optional message and no other state.
 */
package com.opentable.utils;

public class UserValidationException extends Exception {

    public UserValidationException(String message) {
        super(message);
    }

    public UserValidationException() {
    }
}
