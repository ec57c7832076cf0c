/*
 * Sends a POST instead of a GET: params[0] is the target and params[1] must be a NameValuePair[]
 * of form fields, passed with the inherited invokeAuth flag, and t2 records the finish time.
 */
package com.opentable.utils.http;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.NameValuePair;

public class HTTPPost<Model> extends HTTPGet<Model> {

	public HTTPPost(Activity activity, TypeToken<?> type) {
		super(activity, type);
	}

	@Override
	protected String getString(Object... params) throws IOException {
		String result = new HTTP().post(params[0],
										Arrays.asList((NameValuePair[]) params[1]),
										invokeAuth);
		t2 = System.currentTimeMillis();
		return result;
	}
}
