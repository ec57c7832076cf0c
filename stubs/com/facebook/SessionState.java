/* Stand-in for the Facebook Android SDK 3 (its session API is gone): the state of a Session. */
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED
}
