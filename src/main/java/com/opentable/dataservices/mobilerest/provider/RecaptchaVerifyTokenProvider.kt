/*
 * Volley provider that POSTs a reCAPTCHA token to the whitelist endpoint without authentication.
 * The JSON body is built once at construction from the token, and fetch queues the request under a
 * fixed tag.
 */
package com.opentable.dataservices.mobilerest.provider

import android.os.Parcelable

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.opentable.dataservices.provider.ProviderBase
import com.opentable.dataservices.util.MobileRestRequest

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

class RecaptchaVerifyTokenProvider(
    successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener,
    token: String
) :
    ProviderBase<JSONObject>(successListener, errorListener) {
    private val url = host + "/api/v1/whitelist/recaptcha"

    /**
     * Computed once when the provider is created, so every later fetch sends the same body.
     */
    private val json: String = getJsonPayload(RecaptchaVerifyTokenData(token))

    override val requestTag: Any
        get() = TAG

    override fun fetch() {
        val request = MobileRestRequest(
            Request.Method.POST, url,
            json, successListener, errorListener, headerParams, object : TypeToken<Any>() {}
        )
        request.tag = requestTag
        // Throws if the base class has not set up the request queue.
        volleyRequestQueue!!.add(request)
    }

    override fun authRequired(): Boolean {
        return false
    }

    @Parcelize
    data class RecaptchaVerifyTokenData (
        private val token: String
    ) : Parcelable{

    }

    companion object {
        private const val TAG = "recaptcha verify token"
    }
}
