/*
 * Builds the reCAPTCHA token verification provider from a caller-supplied token and wires it to
 * this adapter's success and error listeners, so the JSONObject response flows back through the
 * observable adapter.
 */
package com.opentable.dataservices.mobilerest.adapter

import com.android.volley.Response
import com.opentable.dataservices.adapter.ObservableAdapter
import com.opentable.dataservices.mobilerest.provider.RecaptchaVerifyTokenProvider

import org.json.JSONObject

class RecaptchaVerifyTokenAdapter : ObservableAdapter<JSONObject>() {
    lateinit var token: String

    /**
     * Sets the token before setProvider runs, because reading the lateinit token earlier would
     * throw.
     */
    fun setTokenAndProvider(token: String) {
        this.token = token
        setProvider()
    }

    override fun setProvider() {
        val successListener: Response.Listener<JSONObject> = this.listener
        val errorListener: Response.ErrorListener = this.errorListener
        this.provider = RecaptchaVerifyTokenProvider(successListener, errorListener, this.token)
    }
}
