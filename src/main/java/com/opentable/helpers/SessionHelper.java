package com.opentable.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The diner's session in the app: an id that analytics partners receive with their events, and
 * values that screens keep for as long as the process lives.
 */
public class SessionHelper {

    public static class Session {
        private final String sessionId = UUID.randomUUID().toString();
        private final Map<String, Object> objects = new HashMap<>();

        public String getSessionId() {
            return sessionId;
        }
    }

    private static final Session session = new Session();

    public static Session getSession() {
        return session;
    }

    /** A null value removes the key. */
    public void putSessionObject(String key, Object value) {
        synchronized (session.objects) {
            if (value == null) {
                session.objects.remove(key);
            } else {
                session.objects.put(key, value);
            }
        }
    }
}
