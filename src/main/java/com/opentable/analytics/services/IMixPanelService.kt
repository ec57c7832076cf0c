package com.opentable.analytics.services

import com.opentable.consent.onetrust.BufferEventState
import org.json.JSONObject

/**
 * Mixpanel as the analytics adapters use it: events, timed events and super properties.
 */
interface IMixPanelService : BufferEventState {
    fun addSuperProp(key: String, value: Any?)

    fun clearSuperProperties(superProperties: Set<String>)

    fun flush()

    fun track(event: String)

    fun track(event: String, props: JSONObject)

    fun timeEvent(event: String)
}
