package com.opentable.analytics.util

/**
 * Instance access to [AnalyticsV2Helper], for the presenters that are handed one.
 */
open class AnalyticsV2HelperWrapper {
    open val correlationId: String?
        get() = AnalyticsV2Helper.correlationId

    open val anonymousDeviceId: String
        get() = AnalyticsV2Helper.anonymousDeviceId

    open fun setCorrelationId(correlationId: String?) {
        AnalyticsV2Helper.correlationId = correlationId
    }

    open fun setOriginCorrelationId(originCorrelationId: String?) {
        AnalyticsV2Helper.originCorrelationId = originCorrelationId
    }
}
