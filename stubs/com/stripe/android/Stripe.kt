/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.Stripe), which is built on the old support
 * library and can't load beside this app's AndroidX: it tokenises a card. Here the card processor
 * is the app's server stand-in: the card is posted to its /v1/tokens path on the payments host
 * that the manifest's PAYMENTS_HOST (and USE_HTTPS) meta-data name, with the publishable key, and
 * the token it answers (or its refusal) comes back on the main thread.
 */
package com.stripe.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import com.stripe.android.exception.AuthenticationException
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

class Stripe(context: Context, private val publishableKey: String) {

    private val host: String = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.let {
            (if (it.getBoolean("USE_HTTPS") || it.getString("USE_HTTPS") == "true") "https://" else "http://") +
                it.getString("PAYMENTS_HOST")
        }

    @Throws(AuthenticationException::class)
    fun createCardToken(
        cardParams: CardParams,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<Token>
    ) {
        if (publishableKey.isBlank()) {
            throw AuthenticationException("no publishable key")
        }
        val form = listOf(
            "card[number]" to cardParams.number,
            "card[exp_month]" to cardParams.expMonth.toString(),
            "card[exp_year]" to cardParams.expYear.toString(),
            "card[cvc]" to cardParams.cvc,
            "card[name]" to cardParams.name,
            "card[address_zip]" to cardParams.address?.postalCode
        ).filter { it.second != null }
            .joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                val connection = URL("$host/v1/tokens").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Authorization", "Bearer $publishableKey")
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray()) }
                val ok = connection.responseCode in 200..299
                val body = (if (ok) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
                if (ok) {
                    val json = JsonParser.parseString(body).asJsonObject
                    val card = if (json.has("card")) json.getAsJsonObject("card") else null
                    val token = Token(json.get("id").asString, card?.let { Token.Card(it.get("last4")?.asString) })
                    main.post { callback.onSuccess(token) }
                } else {
                    main.post { callback.onError(IllegalArgumentException(body)) }
                }
            } catch (e: Exception) {
                main.post { callback.onError(e) }
            }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
