/*
 * Sends a diner's reply to a reservation invite as an authenticated POST. fetch builds the v3 rsvp
 * URL from the base provider's host, serializes the stored reply body to JSON and queues a
 * MobileRestRequest on the Volley queue. The response is parsed into an Invite for the success
 * listener, and errors go to the error listener.
 */
package com.opentable.invitefriends;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

public class InviteFriendsReplyProvider extends ProviderBase<Invite> {

    public final ReplyToInviteRequest requestBody;

    public static final String URI_V3 = "%s/api/v3/reservation/rsvp";

    public InviteFriendsReplyProvider(Response.Listener<Invite> listener,
                                      Response.ErrorListener errorListener,
                                      ReplyToInviteRequest requestBody) {
        super(listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public void fetch() {
        String requestUrl = String.format(URI_V3, getHost());
        String requestContent = this.getJsonPayload(requestBody);

        MobileRestRequest request = new MobileRestRequest<>(
                Request.Method.POST, requestUrl, requestContent,
                this.getSuccessListener(), this.getErrorListener(),
                this.getHeaderParams(), new TypeToken<Invite>() {}
        );

        // This tag differs from the create request's, so replies can be cancelled by tag without
        // touching invite creation.
        request.setTag(this.getRequestTag());

        volleyRequestQueue.add(request);
    }

    @Override
    public boolean authRequired() {
        return true;
    }

    @Override
    public Object getRequestTag() {
        return "invite-friends-reply";
    }
}
