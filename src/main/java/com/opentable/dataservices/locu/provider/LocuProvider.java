/*
 * Posts a prepared JSON body to a given URL through the inherited Volley queue. The response is
 * parsed as a LocuVenueSearchResult and passed to the listeners given at construction.
 */
package com.opentable.dataservices.locu.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.locu.model.LocuVenueSearchResult;
import com.opentable.dataservices.provider.ExternalProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

import java.util.Map;

public class LocuProvider extends ExternalProviderBase {
    private final String menuRequestJson;
    private String url;

    public LocuProvider(Response.Listener successListener, Response.ErrorListener errorListener, String menuRequestJson, String url) {
        super(successListener, errorListener);
        this.menuRequestJson = menuRequestJson;
        this.url = url;
    }

    @Override
    protected Object getRequestTag() {
        // This tag is attached to every request created by execute.
        return "locu";
    }

    public void execute() {
        // A POST whose body is the raw menuRequestJson, sent with the header map built below.
        MobileRestRequest<LocuVenueSearchResult> menuRequest = new MobileRestRequest<>(Request.Method.POST, url, menuRequestJson, getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<LocuVenueSearchResult>(){});
        menuRequest.setTag(getRequestTag());
        // Maps snake_case keys in the response to the camelCase fields of the result model.
        menuRequest.useGsonNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        volleyRequestQueue.add(menuRequest);
    }

    @Override
    protected Map<String, String> getHeaderParams() {
        // Extends the base headers instead of replacing them, so inherited headers are still sent.
        Map<String, String> paramMap = super.getHeaderParams();
        paramMap.put("Content-Type", "application/json; charset=utf-8");
        return paramMap;
    }
}
