/*
 * Stand-in for the Facebook Android SDK 3 (its request API is gone, and Facebook's Graph API cannot be reached from
 * here): the Graph "me" request of a session, answered through GraphRequest from the machine's Facebook account.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final String ME_FIELDS = "id,name,first_name,last_name,link,email";

    private final GraphRequest graphRequest;

    private Request(GraphRequest graphRequest) {
        this.graphRequest = graphRequest;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(session == null ? null : session.accessToken,
                (object, response) -> callback.onCompleted(object == null ? null : new GraphUser(object), new Response(object)));
        Bundle parameters = new Bundle();
        parameters.putString("fields", ME_FIELDS);
        request.setParameters(parameters);
        return new Request(request);
    }

    public void executeAsync() {
        graphRequest.executeAsync();
    }
}
