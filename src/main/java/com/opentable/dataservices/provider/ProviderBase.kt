package com.opentable.dataservices.provider

import android.accounts.AccountManager
import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.opentable.Constants
import com.opentable.accountmanager.LoginManager
import com.opentable.dataservices.DataService
import com.opentable.helpers.DomainHelper

/**
 * Base of the mobile REST providers: each builds one Volley request in [fetch] against [host], tags
 * it with [requestTag] and adds it to the shared queue. [execute] first makes sure that a request
 * which needs the signed-in diner has the diner's token.
 */
abstract class ProviderBase<T>(
    val successListener: Response.Listener<T>,
    val errorListener: Response.ErrorListener
) {
    @JvmField
    protected var volleyRequestQueue: RequestQueue? = DataService.getInstance().volleyRequestQueue

    /** The mobile REST service, without a trailing slash. */
    protected val host: String
        get() = DomainHelper.getMobileRestHost()

    protected abstract val requestTag: Any

    abstract fun fetch()

    /** Whether the request is sent with the signed-in diner's token. */
    open fun authRequired(): Boolean = false

    /** JSON is asked for; a request that needs the diner carries the diner's token. */
    protected open val headerParams: MutableMap<String, String>
        get() {
            val headers = HashMap<String, String>()
            headers["Accept"] = "application/json"
            if (authRequired()) {
                userToken?.let { headers["Authorization"] = "Bearer $it" }
            }
            return headers
        }

    /** The token stored on the app's account at sign-in, or null when nobody is signed in. */
    protected val userToken: String?
        get() {
            val account = LoginManager.getAccount() ?: return null
            return AccountManager.get(DataService.getInstance().context)
                .peekAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)
        }

    open fun execute() {
        if (authRequired() && userToken.isNullOrEmpty()) {
            handleAuthError(AuthFailureError("not signed in"))
        } else {
            fetch()
        }
    }

    /** Called when the request can't get the token it needs; the error goes to the caller. */
    protected open fun handleAuthError(error: VolleyError) {
        errorListener.onErrorResponse(error)
    }

    protected fun getJsonPayload(payload: Any?): String = Gson().toJson(payload)

    fun cancelAllRequests() {
        cancelAll(requestTag)
    }

    companion object {
        @JvmStatic
        fun cancelAll(tag: Any) {
            DataService.getInstance().volleyRequestQueue?.cancelAll(tag)
        }
    }
}
