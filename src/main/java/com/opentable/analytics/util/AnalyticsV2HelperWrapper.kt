package com.opentable.analytics.util

import com.opentable.analytics.models.ClickType
import com.opentable.notifications.NotificationsAnalyticsAdapter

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

    /** A click on the item at a position of a list, of the given type and id, within the current list. */
    open fun getClickEventData(position: Int, clickType: ClickType, itemType: String, itemId: String?): Map<String, Any?> = mapOf(
        "event" to "click",
        "clickType" to clickType.name.lowercase(),
        "position" to position,
        "itemType" to itemType,
        "itemId" to itemId,
        "correlationId" to correlationId
    )

    /** The activity feed's items seen under a correlation id, each with its position and type. */
    open fun getNotificationCenterImpressionEventDataV2(
        items: Map<String, NotificationsAnalyticsAdapter.ImpressionMapValue>,
        correlationId: String?
    ): Map<String, Any?> = mapOf(
        "event" to "notification_center_impression",
        "correlationId" to correlationId,
        "items" to items.values.map { mapOf("position" to it.position, "itemType" to it.itemType, "itemId" to it.itemId) }
    )

    open fun setOriginCorrelationId(originCorrelationId: String?) {
        AnalyticsV2Helper.originCorrelationId = originCorrelationId
    }
}
