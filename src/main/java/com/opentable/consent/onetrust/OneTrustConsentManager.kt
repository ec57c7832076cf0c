package com.opentable.consent.onetrust

import com.opentable.EuropeanEconomicArea
import com.opentable.consent.OneTrustTrackable

/**
 * The user's tracking consent. Outside the European Economic Area consent is implied; inside it,
 * events wait in [bufferedEvents] until the user consents. A service the user turned off
 * ([sdkConsents] false) is not tracked.
 */
class OneTrustConsentManager(countryCode: String?) {
    var userConsented: Boolean = false
    val userImplicitConsent: Boolean = !EuropeanEconomicArea.isInsideEuropeanEconomicArea(countryCode)
    val sdkConsents: MutableMap<String, Boolean> = HashMap()
    val bufferedEvents: MutableList<OneTrustBufferedEvent> = ArrayList()

    fun shouldTrackService(trackable: OneTrustTrackable): Boolean =
        sdkConsents[trackable.sdkIdKey] ?: (userConsented || userImplicitConsent)

    fun bufferEvent(event: OneTrustBufferedEvent) {
        bufferedEvents.add(event)
    }
}
