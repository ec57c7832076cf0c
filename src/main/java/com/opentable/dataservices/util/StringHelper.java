package com.opentable.dataservices.util;

import android.content.Context;

import com.opentable.dataservices.DataService;

public class StringHelper {

	/**
	 * Looks up a string resource through the Context that DataService holds, so DataService must
	 * already have its context.
	 */
	public static String getString(int stringId)
	{
		Context context = DataService.getInstance().getContext();

		return context.getString(stringId);
	}
}
