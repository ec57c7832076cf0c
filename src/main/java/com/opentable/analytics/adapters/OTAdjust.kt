/*
 * Wraps the Adjust SDK in a singleton whose methods each return at once when
 * isAdjustFeatureEnabled is false. Setup runs in initAdjustAnalytics, in this order: it enables
 * Adjust and builds a production config from manifest metadata. It then routes deferred deeplinks
 * to the caller's listener, sends third-party sharing consent and adds the session id as a global
 * callback parameter. Only after that does it call initSdk and onResume. The remaining methods
 * forward lifecycle calls, events, deeplinks and referrer intents.
 */
package com.opentable.analytics.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustReferrerReceiver
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.OnDeferredDeeplinkResponseListener
import com.opentable.EuropeanEconomicArea
import com.opentable.consent.OneTrustTrackable
import com.opentable.helpers.ManifestHelper
import com.opentable.helpers.SessionHelper

object OTAdjust {

    private const val FACEBOOK_APP_ID_KEY = "com.facebook.sdk.ApplicationId"
    private const val OT_SESSION_ID = "ot_session_id"
    private val isAdjustFeatureEnabled: Boolean = true

    @JvmField
    val trackable: OneTrustTrackable = object : OneTrustTrackable {
        override fun getSdkIdKey(): String = "adjustThirdPartySharing"
    }

    @JvmStatic
    fun initAdjustAnalytics(context: Context, countryCode: String?, consentGiven: Boolean, onDeeplinkResponseListener: OnDeferredDeeplinkResponseListener) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        Adjust.enable()
        val adjustToken = ManifestHelper.getMetaDataString("ADJUST_TOKEN")
        val adjustConfig = AdjustConfig(context, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
        adjustConfig.enablePreinstallTracking()
        adjustConfig.setFbAppId(ManifestHelper.getMetaDataString(FACEBOOK_APP_ID_KEY))
        // The lambda returns whatever the caller's listener returns, so under Adjust's deferred
        // deeplink contract the caller decides whether Adjust opens the link itself.
        adjustConfig.setOnDeferredDeeplinkResponseListener { uri ->
            onDeeplinkResponseListener.launchReceivedDeeplink(uri)
        }
        addThirdPartyTrackingToAdjust(countryCode, consentGiven)
        Adjust.addGlobalCallbackParameter(OT_SESSION_ID, SessionHelper.getSession().getSessionId())
        Adjust.initSdk(adjustConfig)
        Adjust.onResume()
    }

    fun addThirdPartyTrackingToAdjust(countryCode: String?, consentGiven: Boolean) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        // Worked cases: an EEA country with consentGiven false sends eea "1", ad_personalization
        // "0" and ad_user_data "0". A non-EEA country sends eea "0" and both options "1" whatever
        // consentGiven is.
        val isEuropeanCountry = EuropeanEconomicArea.isInsideEuropeanEconomicArea(countryCode)
        // Outside the EEA the Google DMA options are always granted
        val isGranted = !isEuropeanCountry || consentGiven
        val adPersonalizationValue = if (isGranted) "1" else "0"
        val adUserDataValue = if (isGranted) "1" else "0"
        // The sharing flag follows consentGiven alone, so a non-EEA user without consent sends
        // sharing off alongside granted DMA options.
        val adjustThirdPartySharing = AdjustThirdPartySharing(consentGiven)
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", if (isEuropeanCountry) "1" else "0")
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", adPersonalizationValue)
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", adUserDataValue)
        Adjust.trackThirdPartySharing(adjustThirdPartySharing)
    }

    @JvmStatic
    fun onResume(context: Context) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        // Adjust answers through a callback, so the lifecycle call is forwarded only when that
        // callback runs and reports Adjust enabled; onPause below works the same way.
        Adjust.isEnabled(context) { isEnabled: Boolean ->
            if (isEnabled) {
                Adjust.onResume()
            }
        }
    }

    @JvmStatic
    fun onPause(context: Context) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        Adjust.isEnabled(context) { isEnabled: Boolean ->
            if (isEnabled) {
                Adjust.onPause()
            }
        }
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent?) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        Adjust.trackEvent(event)
    }

    fun processDeeplink(uri: Uri?, context: Context?) {
        if (!isAdjustFeatureEnabled) {
            return
        }
        Adjust.processDeeplink(AdjustDeeplink(uri), context)
    }

    /**
     * Holds no state: each onReceive builds a new AdjustReferrerReceiver and passes it the context
     * and intent unchanged.
     */
    class OTAdjustReferrerReceiver {
        fun onReceive(context: Context?, intent: Intent?) {
            if (!isAdjustFeatureEnabled) {
                return
            }
            AdjustReferrerReceiver().onReceive(context, intent)
        }
    }
}
