/*
 * Stand-in for the Facebook Android SDK 3 (its session API is gone, and Facebook's login service cannot be reached from
 * here): a login session. It is open while it holds the access token of the machine's Facebook login (see AccessToken,
 * LoginStandInActivity); UiLifecycleHelper makes it the active session and keeps it in step with that login.
 */
package com.facebook;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    AccessToken accessToken;

    Session(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    SessionState getState() {
        return accessToken != null ? SessionState.OPENED : SessionState.CLOSED;
    }

    public boolean isOpened() {
        return getState() == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken == null ? null : accessToken.getToken();
    }

    /** Closes the session and ends the machine's Facebook login, so the next session has to log in again. */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        AccessToken.setCurrentAccessToken(null);
    }
}
