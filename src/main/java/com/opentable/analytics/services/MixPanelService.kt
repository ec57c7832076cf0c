/*
 * Sends analytics events to Mixpanel under OneTrust consent rules. Construction registers device,
 * locale, permission and screen super properties, and addSuperProp and clearSuperProperties change
 * that set later. Until explicit or implicit consent is recorded, track holds events in the
 * consent manager's shared buffer. After that it sends them only if shouldTrackService allows this
 * service, and sendBufferedEvents replays this service's buffered events through track.
 * consentManager is lateinit, so it must be assigned before track or sendBufferedEvents runs, or
 * access throws.
 */
package com.opentable.analytics.services

import android.content.Context
import android.nfc.NfcManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.opentable.Constants
import com.opentable.OpenTableApplication
import com.opentable.analytics.adapters.mixpanel.safePut
import com.opentable.consent.OneTrustTrackable
import com.opentable.consent.onetrust.OneTrustBufferedEvent
import com.opentable.consent.onetrust.OneTrustConsentManager
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.DeviceHelper
import com.opentable.permissions.RuntimePermissionsManager
import org.json.JSONObject
import timber.log.Timber
import java.util.Locale

class MixPanelService : IMixPanelService, OneTrustTrackable {
    lateinit var consentManager: OneTrustConsentManager
    private val mixpanel: MixpanelAPI = MixpanelAPI.getInstance(OpenTableApplication.getContext(), MIXPANEL_TOKEN, false)

    /**
     * Super properties are registered at construction, before consentManager is assigned;
     * addSuperProps never reads it, so this order works.
     */
    init {
        addSuperProps(OpenTableApplication.getContext())
    }

    /**
     * This key tags each entry that track puts into the shared buffer, and sendBufferedEvents
     * filters on it.
     */
    override fun getSdkIdKey() = "mixpanel"

    companion object {
        const val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"
    }

    /**
     * Collects the device, build, locale, NFC, API level, permission and screen values into one
     * JSONObject and registers them together, so Mixpanel attaches them to each later event.
     */
    fun addSuperProps(context: Context) {
        val debug = Constants.DEBUG
        val props = JSONObject()
        val packageName = context.packageName
        val build = if (debug) "debug" else "release"
        val deviceGuid = DeviceHelper.getDeviceGuidHash()
        val regionCode = CountryHelper.getInstance().defaultPhoneCountryCode

        val defaultLocale = Locale.getDefault()
        // Formatting with Locale.US keeps the output stable: English in the US yields "en-US", and
        // a locale without a country yields "en-".
        val locale = String.format(Locale.US, "%s-%s", defaultLocale.language, defaultLocale.country)

        val nfcEnabled = getNfcEnabledFlag(context)

        props.safePut("property", packageName)
        props.safePut("build", build)
        props.safePut("opentable_key", deviceGuid)
        props.safePut("locale", locale)
        props.safePut("country_iso_code", regionCode)
        props.safePut("nfc_enabled", nfcEnabled)
        props.safePut("android api", Build.VERSION.SDK_INT)

        addPermissions(props)
        addScreenMetrics(props, context)

        mixpanel.registerSuperProperties(props)
    }

    fun addPermissions(props: JSONObject) {
        props.safePut("permission_camera", RuntimePermissionsManager.hasCamera())
        props.safePut("permission_location", RuntimePermissionsManager.hasAccessFineLocation())
    }

    fun addScreenMetrics(props: JSONObject, context: Context) {
        // getRealMetrics measures the whole physical display, unlike the resource metrics used for
        // the content values below.
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getRealMetrics(displayMetrics)
        // Equal sides count as portrait. After the swap below, width is always the shorter side,
        // so the dp size is the same in either rotation, while orientation records which rotation
        // was current.
        val isPortraitScreenOrientation = displayMetrics.widthPixels <= displayMetrics.heightPixels
        val orientation = if (isPortraitScreenOrientation) "portrait" else "landscape"
        val widthPixels: Int
        val heightPixels: Int
        if (isPortraitScreenOrientation){
            widthPixels = displayMetrics.widthPixels
            heightPixels = displayMetrics.heightPixels
        } else {
            widthPixels = displayMetrics.heightPixels
            heightPixels = displayMetrics.widthPixels
        }
        // toInt truncates: a 2400 x 1080 landscape display at density 2.625 gives a width of 1080
        // / 2.625 = 411.4, so 411 dp, and a height of 914 dp, reported as "411 x 914".
        val widthDp = (widthPixels / displayMetrics.density).toInt()
        val heightDp = (heightPixels / displayMetrics.density).toInt()
        props.safePut("screen orientation", orientation)
        props.safePut("screen density",displayMetrics.density.toDouble())
        props.safePut("screen density name",mapDensityToName(displayMetrics.density))
        props.safePut("screen width dp", widthDp)
        props.safePut("screen height dp", heightDp)
        props.safePut("screen res dp", String.format(Locale.US, "%d x %d", widthDp, heightDp))

        // content
        val metrics = context.resources.displayMetrics
        // The same shorter-side-first normalization is applied to the resource display metrics,
        // which are reported as content values in both dp and px.
        var isPortraitResOrientation = metrics.widthPixels <= metrics.heightPixels
        var widthPixelsRes = metrics.widthPixels
        var heightPixelsRes = metrics.heightPixels
        if (isPortraitResOrientation){
            widthPixelsRes = metrics.widthPixels
            heightPixelsRes = metrics.heightPixels
        } else {
            widthPixelsRes = metrics.heightPixels
            heightPixelsRes = metrics.widthPixels
        }
        val widthDpRes = (widthPixelsRes / metrics.density).toInt()
        val heightDpRes = (heightPixelsRes / metrics.density).toInt()

        props.safePut("content width dp", widthDpRes)
        props.safePut("content height dp", heightDpRes)
        props.safePut("content width px", widthPixelsRes)
        props.safePut("content height px", heightPixelsRes)
        props.safePut("content res dp", String.format(Locale.US, "%d x %d", widthDpRes, heightDpRes))
        props.safePut("content res px", String.format(Locale.US, "%d x %d", widthPixelsRes, heightPixelsRes))
    }

    /**
     * Each bucket is an inclusive upper bound checked in order: 2.625 falls to xxhdpi and 1.3 to
     * tvdpi. Anything above 5.0 returns the raw number, so 6.0 gives "6.0".
     */
    fun mapDensityToName(density: Float): String? {
        return when {
            density <= 0.75f -> "ldpi"
            density <= 1.0f -> "mdpi"
            density <= 1.34f -> "tvdpi"
            density <= 1.5f -> "hdpi"
            density <= 2.0f -> "xhdpi"
            density <= 3.0f -> "xxhdpi"
            density <= 4.0f -> "xxxhdpi"
            density <= 5.0f -> "xxxxhdpi"
            else -> density.toString()
        }
    }

    fun getNfcEnabledFlag(context: Context): Boolean {
        // Both the safe cast and a null adapter lead to false, so a device without NFC reports
        // nfc_enabled false instead of failing.
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        val adapter = nfcManager?.defaultAdapter
        return if (adapter != null && adapter.isEnabled) true else false
    }

    /**
     * Registers only this key; the properties set at construction stay in place.
     */
    override fun addSuperProp(key: String, value: Any?) {
        val props = JSONObject()
        props.safePut(key, value)

        mixpanel.registerSuperProperties(props)
    }

    override fun clearSuperProperties(superProperties: Set<String>) {
        for (key in superProperties) {
            mixpanel.unregisterSuperProperty(key)
        }
    }

    override fun flush() {
        mixpanel.flush()
    }

    override fun track(event: String) {
        track(event, JSONObject())
    }

    override fun track(event: String, props: JSONObject) {
        // Consent is checked first: with no explicit or implicit consent, the event is buffered
        // even if shouldTrackService would refuse it. Once consent exists, a refused service drops
        // the event instead of buffering it.
        val shouldTrack = consentManager.shouldTrackService(this)
        val consentGiven = consentManager.userConsented or consentManager.userImplicitConsent
        if (!consentGiven) {
            val bufferedEvent = OneTrustBufferedEvent(sdkIdKey, event, props)
            consentManager.bufferEvent(bufferedEvent)
            return
        }
        if (!shouldTrack) return
        mixpanel.track(event, props)
    }

    override fun timeEvent(event: String) {
        // Failures are logged and swallowed, and timing starts without any consent check.
        try {
            mixpanel.timeEvent(event)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    override fun sendBufferedEvents() {
        // Nothing is replayed unless the buffer is non-empty and consent is recorded, which also
        // stops track below from buffering the events again.
        val shouldSendBufferedEvents = consentManager.bufferedEvents?.isNotEmpty() == true &&
                (consentManager.userConsented || consentManager.userImplicitConsent)
        if (!shouldSendBufferedEvents) return
        for (bufferedEvent in consentManager.bufferedEvents.filter { it.sdkIdKey == sdkIdKey }) {
            val event = bufferedEvent.eventName
            val prop = bufferedEvent.props
            // Replay goes through track, so each event is checked against consent and
            // shouldTrackService again. The buffer is shared, so only this service's entries
            // are replayed here.
            track(event, prop as JSONObject)
        }
        // This service's entries leave the buffer only after each of them has been replayed.
        consentManager.bufferedEvents.removeAll { it.sdkIdKey == sdkIdKey }
    }
}
