/* Stand-in for the Facebook Android SDK 3 (its request API is gone): a Graph API answer, an error when the session was not open. */
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final FacebookRequestError error;

    Response(JSONObject graphObject) {
        error = graphObject == null ? new FacebookRequestError("The Facebook session is not open") : null;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
