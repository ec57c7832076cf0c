/*
 * Sends Premium Access events to Mixpanel through the base adapter's mixPanelAdapter. Each method
 * builds a small JSONObject of properties and names the event with a fixed string or with the
 * caller's value.
 */
package com.opentable.premium

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import org.json.JSONObject

open class PremiumAccessAnalytics : BaseOpenTableAnalyticsAdapter() {
    private val type = "Premium Access"

    open fun trackPageEvent(source: String?, destination : String) {
        // The destination value becomes the event name, and a null source leaves the properties
        // without a From key, since JSONObject.put with a null value removes the entry.
        val properties = JSONObject().put("From", source)
        mixPanelAdapter.service.track(destination, properties)
    }

    open fun trackViewPremiumAccessValidation(source: String) {
        val properties = JSONObject().put("From", source)
        mixPanelAdapter.service.track("Viewed Premium Access Verification", properties)
    }

    // true is reported as INVALID, false as FAILURE and null as SUCCESS
    open fun trackPremiumAccessValidation(isValid: Boolean? = null) {
        val result = when {
            isValid == true -> "INVALID"
            isValid == false -> "FAILURE"
            else -> "SUCCESS"
        }
        val properties = JSONObject().put("Result", result)
        mixPanelAdapter.service.track("Premium Access Verification", properties)
    }

    open fun trackPremiumAccessRedemptionDialog(type: String) {
        mixPanelAdapter.tapPrompt(type, "verify_card")
    }
}
