/*
 * Posts caller-supplied headers and a body, optionally through HTTPCache. Call headers and body,
 * which return this for chaining, before the request runs getString. With neither doCache nor
 * refreshCache set, it just posts. refreshCache posts and overwrites the cache, and doCache reads
 * the cache and posts only on a miss. Only non-empty results are stored.
 */
package com.opentable.utils.http;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.opentable.utils.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST to an External site
 *
 * @param <Model> model
 */
public class HTTPPostExternal<Model> extends HTTPPost<Model> {
	protected Header[] headers;
	protected HttpEntity body;

	public HTTPPostExternal(Activity activity, TypeToken<?> type) {
		super(activity, type);
	}

	public HTTPPostExternal<Model> headers(Header[] headers) {
		this.headers = headers;
		return this;
	}

	public HTTPPostExternal<Model> body(HttpEntity body) {
		this.body = body;
		return this;
	}

	public HTTPPostExternal<Model> body(NameValuePair[] body) {
		try {
			// If encoding fails, the previous body is kept.
			this.body = new UrlEncodedFormEntity(Arrays.asList(body), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("HTTPPostExt", "Error encoding form data as UTF-8!", e);
		}
		return this;
	}

	@Override
	protected String getString(Object... params) throws IOException {
		final String type = getType();
		final HTTPCache cache = new HTTPCache();
		// The key is the URL text, ';', then the hash of the body's text when the entity is
		// repeatable, else the entity object's hashCode; with no body, nothing follows ';'.
		final String request = params[0].toString() + ';' + ((body != null) ? (body.isRepeatable() ? EntityUtils.toString(body).hashCode() : body.hashCode()) : "");
		String result;
		cache.open();
		try {
			if (!doCache && !refreshCache) {
				result = new HTTP().post(params[0], false, headers, body);
			} else if (refreshCache) {
				result = new HTTP().post(params[0], false, headers, body);
				if (Strings.notEmpty(result)) {
					cache.write(type, request, result);
				}
			} else {
				result = cache.read(request);
				if (result == null) {
					result = new HTTP().post(params[0], false, headers, body);
					if (Strings.notEmpty(result)) {
						cache.write(type, request, result);
					}
				} else {
					com.opentable.utils.Log.d("*** Request fetched from cache: " + request);
				}
			}
			return result;
		} finally {
			// Runs on success or exception, so the cache is closed and the end time recorded
			// either way.
			cache.close();
			t2 = System.currentTimeMillis();
		}
	}
}
