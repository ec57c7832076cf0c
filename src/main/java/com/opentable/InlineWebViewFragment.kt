/*
 * Hosts a WebView that loads a third-party card-entry page and turns the JSON that the page posts
 * back into a ThirdPartyCreditCardLock for the wallet screen. The URL comes from the fragment
 * arguments that newInstance sets. onViewCreated enables JavaScript and exposes InlineJsInterface
 * to the page under the name "inline". The page's postMessage call parses the payload and reports
 * to the fragment through InlineWebViewListener, passing either a complete lock or a parse error;
 * incomplete data only shows a dialog. Results are handed to the main thread, and onDetach tells
 * analytics whether a lock was ever received.
 */
package com.opentable

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.opentable.dataservices.mobilerest.model.reservation.ThirdPartyCreditCardLock
import com.opentable.helpers.ResourceHelper
import com.opentable.mvp.PresenterComponentProvider
import com.opentable.otkit.widget.OtToast
import com.opentable.payments.WalletActivity
import com.opentable.payments.WalletAnalyticsAdapter

import timber.log.Timber

class InlineWebViewFragment : Fragment(), InlineWebViewListener {

    lateinit var analytics: WalletAnalyticsAdapter
    lateinit var handler: Handler
    /**
     * Set once a complete lock has been delivered; onDetach reads it to choose between the
     * message-posted and abandoned analytics events.
     */
    private var messagePosted = false
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as PresenterComponentProvider).component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131559245, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analytics.trackThirdPartyWebViewEntered()
        // Bound to the main looper so that listener callbacks, which arrive on the WebView's
        // JavaScript bridge thread, can touch the activity and show toasts.
        handler = Handler(requireContext().mainLooper)
        webView = view.findViewById(R.id.webview)
        // The key must match the one newInstance writes; a missing key loads an empty URL.
        val url = requireArguments().getString("inline_credit_card_url", "")
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(url)
        webView.addJavascriptInterface(InlineJsInterface(view, this), "inline")
    }

    class InlineJsInterface(private val view: View, private val listener: InlineWebViewListener) {
        @JavascriptInterface
        fun postMessage(paymentDetails: String) {
            try {
                // The payload may be prefixed with a "||"-separated header; the JSON is the second part.
                val separator = "||"
                val input = paymentDetails.split(separator)
                // Example: "hdr||{json}" splits into two parts and only the second is parsed. A
                // payload with no separator is parsed whole, and any parts after the second are
                // ignored.
                val output = if (input.size == 1) input[0] else input[1]
                val payment = Gson().fromJson(output, PaymentDetailsInline::class.java)
                if (validateFields(payment)) {
                    val result = ThirdPartyCreditCardLock(payment.name, payment.email, payment.prime)
                    listener.paymentDetailsReceived(result)
                } else {
                    // This runs on the bridge thread, so the dialog is built and shown on the main thread.
                    view.post {
                        val alertDialog = AlertDialog.Builder(view.context).create()
                        alertDialog.setTitle(2131887451)
                        alertDialog.setMessage(ResourceHelper.getString(2131887450))
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ResourceHelper.getString(2131887388)) { _: DialogInterface, _: Int ->
                            alertDialog.dismiss()
                        }
                        alertDialog.show()
                    }
                }
            } catch (e: Exception) {
                // Reached on malformed JSON or on any other exception from parsing or from the
                // listener call.
                listener.onError()
            }
        }

        fun validateFields(payment: PaymentDetailsInline): Boolean {
            // All three fields must be present. Gson leaves a missing key as null, which sends the
            // message to the dialog rather than to the listener.
            return payment.name != null && payment.email != null && payment.prime != null
        }
    }

    override fun paymentDetailsReceived(ccLock: ThirdPartyCreditCardLock) {
        messagePosted = true
        handler.post {
            val activity = activity as? WalletActivity
            // If the host is not a WalletActivity, or the fragment has already detached, the lock
            // is dropped.
            activity?.finishWithInlinePaymentDetails(ccLock)
        }
    }

    override fun onError() {
        handler.post {
            // context is null once the fragment is detached, and then no toast is shown; the log
            // line below still runs.
            context?.let {
                OtToast.makeError(it, getString(2131886857), 1).show()
            }
        }
        Timber.e("Failed to deserialize payment details from Inline webview")
    }

    override fun onDetach() {
        super.onDetach()
        if (messagePosted) {
            analytics.trackThirdPartyWebViewMessagePosted()
        } else {
            analytics.trackThirdPartyWebViewAbandoned()
        }
    }

    companion object {
        fun newInstance(inlineUrl: String): InlineWebViewFragment {
            val args = Bundle()
            args.putString("inline_credit_card_url", inlineUrl)
            val fragment = InlineWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    data class PaymentDetailsInline(
        @SerializedName("cardholder")
        val name: String?,
        val email: String?,
        val prime: String?
    )
}
