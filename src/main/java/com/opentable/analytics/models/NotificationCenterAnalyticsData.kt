package com.opentable.analytics.models

/**
 * One page of the activity feed as the list event reports it: the activities' ids, how many, the
 * listing's correlation id and the page number.
 */
data class NotificationCenterAnalyticsData(
    val activityIds: List<String?>?,
    val count: Int,
    val correlationId: String?,
    val page: Int
)
