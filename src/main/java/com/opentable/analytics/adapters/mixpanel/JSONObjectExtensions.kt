package com.opentable.analytics.adapters.mixpanel

import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Puts a value, logging rather than throwing when JSONObject refuses it (a NaN or infinite number).
 */
fun JSONObject.safePut(key: String, value: Any?) {
    try {
        put(key, value)
    } catch (e: JSONException) {
        Timber.e(e)
    }
}
