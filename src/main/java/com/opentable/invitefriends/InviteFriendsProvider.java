/*
 * Creates a reservation invite with one authenticated POST. fetch serializes the stored request
 * body to JSON, puts the base provider's host into the v3 invite URL and queues a
 * MobileRestRequest on the Volley queue. The response is parsed as an Invite and handed to the
 * success listener, and failures go to the error listener.
 */
package com.opentable.invitefriends;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

public class InviteFriendsProvider extends ProviderBase<Invite> {

    public final CreateInviteRequest requestBody;
    public static final String URI_V3 = "%s/api/v3/reservation/invite";

    public InviteFriendsProvider(Response.Listener<Invite> listener,
                                 Response.ErrorListener errorListener,
                                 CreateInviteRequest requestBody) {
        super(listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public void fetch() {
        String body = this.getJsonPayload(this.requestBody);
        String requestUrl = String.format(URI_V3, getHost());

        MobileRestRequest<Invite> request = new MobileRestRequest<>(
                Request.Method.POST, requestUrl, body, this.getSuccessListener(), this.getErrorListener(),
                this.getHeaderParams(), new TypeToken<Invite>() {});
        // The fixed tag lets Volley cancel pending create requests as a group.
        request.setTag(this.getRequestTag());

        volleyRequestQueue.add(request);
    }

    @Override
    public boolean authRequired() {
        return true;
    }

    @Override
    public Object getRequestTag() {
        return "invite-friends-create";
    }
}
