/* Stand-in for the Facebook Android SDK (not in this offline build; Facebook's login service cannot be reached from here): an SDK error. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
