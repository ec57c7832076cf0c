package com.opentable.dataservices.mobilerest.model.user

import com.android.volley.NetworkResponse
import org.json.JSONException
import org.json.JSONObject

class LoginErrorWrapper(response: NetworkResponse?) {
    /**
     * A null response or null body is parsed as an empty string, which throws JSONException, so
     * error becomes null rather than crashing.
     */
    val error: Error? = try {
        Error.fromValue(
                JSONObject((response?.data ?: ByteArray(0)).toString(Charsets.UTF_8)).getString("error")
        )
    } catch (e: JSONException) {
        null
    }

    enum class Error(val value: String) {
        NOT_WHITELISTED("NOT_WHITELISTED"),
        NEEDS_PASSWORD_RESET("NEEDS_PASSWORD_RESET"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Matching is exact and case-sensitive; any unrecognised label, including a
             * differently cased one, maps to UNKNOWN.
             */
            fun fromValue(errorLabel: String): Error {
                Error.values().forEach {
                    if (it.value == errorLabel) return it
                }
                return UNKNOWN
            }
        }
    }
}
