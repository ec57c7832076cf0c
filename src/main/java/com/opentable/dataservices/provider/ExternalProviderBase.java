/*
 * Serves as a base for request providers, holding a success and an error listener together with
 * the Volley queue that DataService shares. Subclasses supply execute and a request tag, and
 * cancelAllRequests uses that tag to cancel their pending requests on the shared queue.
 */
package com.opentable.dataservices.provider;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.opentable.dataservices.DataService;

import java.util.HashMap;
import java.util.Map;

public abstract class ExternalProviderBase {
	protected RequestQueue volleyRequestQueue;
	private Response.Listener successListener;
	private Response.ErrorListener errorListener;

	/**
	 * Returns a new map on each call, so subclasses can add headers to the result without
	 * affecting other calls.
	 */
	protected Map<String, String> getHeaderParams() {
		Map<String, String> headerHash = new HashMap<String, String>();
		headerHash.put("Accept", "application/json");
		return headerHash;
	}

	public void cancelAllRequests() {
		// Cancels only requests tagged with this provider's tag, leaving other providers' requests
		// on the shared queue.
		volleyRequestQueue.cancelAll(getRequestTag());
	}

	protected abstract Object getRequestTag();

	public Response.Listener getSuccessListener() {
		return successListener;
	}

	private void setSuccessListener(Response.Listener successListener) {
		this.successListener = successListener;
	}

	public Response.ErrorListener getErrorListener() {
		return errorListener;
	}

	private void setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	protected abstract void execute();

	/**
	 * The listener setters are private, so the listeners are fixed once the constructor has run.
	 */
	public ExternalProviderBase(Response.Listener successListener, Response.ErrorListener errorListener) {
		this.setSuccessListener(successListener);
		this.setErrorListener(errorListener);
		this.volleyRequestQueue = DataService.getInstance().getVolleyRequestQueue();
	}
}
