/*
 * Records notification-center analytics: feed loads, taps, deletions and list pages are sent right
 * away through the mixPanel and internal adapters from the base class, while impressions are
 * buffered per correlation id. trackImpression queues items that have not been published yet.
 * publish later drains that queue on the io scheduler, sends one impression event per correlation
 * id, and moves the items into the published map so later calls skip them. Both buffer methods are
 * synchronized on the adapter, so queueing and draining never interleave.
 */
package com.opentable.notifications

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter
import com.opentable.analytics.models.ClickType
import com.opentable.analytics.models.NotificationCenterAnalyticsData
import com.opentable.analytics.util.AnalyticsV2Helper
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.models.ActivitiesResponse
import com.opentable.models.ActivityItem
import com.opentable.models.ActivityType
import com.opentable.utils.SchedulerProvider
import io.reactivex.Completable
import org.json.JSONObject
import timber.log.Timber

public class NotificationsAnalyticsAdapter(
    private val analyticsHelper: AnalyticsV2HelperWrapper,
    private val schedulerProvider: SchedulerProvider
) : BaseOpenTableAnalyticsAdapter() {

    /**
     * Maps correlation id to item id to entry for impressions already sent; nothing removes from
     * it, so an item is reported at most once per correlation id for this adapter's lifetime.
     */
    private val publishedImpressionsMap = LinkedHashMap<String, MutableMap<String, ImpressionMapValue>>()
    /**
     * Same shape as the published map, holding entries awaiting publish; buckets are cleared after
     * sending but stay in the map, empty.
     */
    private val unpublishedImpressionsMap = LinkedHashMap<String, MutableMap<String, ImpressionMapValue>>()

    fun publish() {
        // Errors from publishing are only logged, so a failed publish leaves the queued items in
        // place for the next call.
        Completable.fromCallable { publishImpressions() }.compose(schedulerProvider.ioToMainCompletableScheduler()).subscribe({}, { Timber.e(it) })
    }

    fun trackFeedLoaded() {
        mixPanelAdapter.getService().track(EVENT_FEED_LOADED)
    }

    fun trackNotificationTap(
        correlationId: String?,
        notification: ActivityItem,
        position: Int
    ) {
        analyticsHelper.setCorrelationId(correlationId)
        // A notification with a null type tracks nothing at all, not even the click event.
        notification.type?.let {
            val goal = when (it) {
                ActivityType.UPCOMING_RESERVATION -> GOAL_RESERVATION_REMINDER_NOTIFICATION_TAPPED
                ActivityType.INVITE_REMINDER -> GOAL_INVITE_REMINDER_NOTIFICATION_TAPPED
                ActivityType.REVIEW_REMINDER -> GOAL_REVIEW_REMINDER_NOTIFICATION_TAPPED
                ActivityType.NEWSFEED -> GOAL_NEWSFEED_NOTIFICATION_TAPPED
                else -> null
            }
            // Goal and click failures are caught here so the mixPanel selection event below still
            // fires.
            try {
                goal?.let {
                    internalAnalyticsAdapter.trackGoal(it)
                }
                internalAnalyticsAdapter.trackClickEvent(
                    analyticsHelper.getClickEventData(
                        position,
                        ClickType.NOTIFICATION,
                        it.toString(),
                        notification.id
                    )
                )
            } catch (ex: Exception) {
                Timber.e(ex)
            }
            val params = JSONObject()
            val type = it.trackingValue
            params.put(PARAM_ACTIVITY_TYPE, type)
            params.put(PARAM_READ, notification.read)
            mixPanelAdapter.getService().track(EVENT_ITEM_SELECTED, params)
        }
    }

    fun trackList(response: ActivitiesResponse?, page: Int) {
        try {
            if (page == 1) {
                trackFeedLoaded()
            }
            val ids = response?.activities?.map { it.id }
            val correlationId = response?.correlationId
            // A null response or null activity list gives null ids and a count of 0.
            val data = NotificationCenterAnalyticsData(ids, ids?.size ?: 0, correlationId, page)
            val listEvent = AnalyticsV2Helper.getNotificationCenterListEventData(data)
            internalAnalyticsAdapter.trackNotificationCenterListEvent(listEvent)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    @Synchronized
    fun trackImpression(entry: ImpressionMapValue, correlationId: String?) {
        // A null correlation id uses the empty-string key; the published bucket is created even
        // when the entry is skipped, which publishImpressions relies on, since its putAll does
        // nothing without a bucket.
        val publishedItemsMap = publishedImpressionsMap.getOrPut(correlationId.orEmpty()) { LinkedHashMap() }
        // Entries without an itemId are dropped; re-queuing an unpublished item replaces it, so
        // position 3 then 5 keeps 5.
        if (entry.itemId != null && !publishedItemsMap.containsKey(entry.itemId)) {
            unpublishedImpressionsMap.getOrPut(correlationId.orEmpty()) { LinkedHashMap() }[entry.itemId] = entry
        }
    }

    @Synchronized
    private fun publishImpressions() {
        // Every bucket, including one emptied by an earlier publish, leads to one event call.
        unpublishedImpressionsMap.forEach { mapEntry ->
            val items = mapEntry.value
            val correlationId = mapEntry.key
            val impressionEventData = analyticsHelper.getNotificationCenterImpressionEventDataV2(items, correlationId)
            internalAnalyticsAdapter.trackImpressionV2Event(impressionEventData)

            // Must run before the clear below, because items is the same map instance as the
            // unpublished bucket.
            publishedImpressionsMap[mapEntry.key]?.putAll(items)
            unpublishedImpressionsMap[mapEntry.key]?.clear()
        }
    }

    fun trackDeleteNotification(correlationId: String?, notification: ActivityItem) {
        // correlation id is not used currently
        notification.type?.let {
            val params = JSONObject()
            val type = it.trackingValue
            params.put(PARAM_ACTIVITY_TYPE, type)
            params.put(PARAM_READ, notification.read)
            mixPanelAdapter.getService().track(EVENT_ITEM_DELETED, params)
        }
    }

    companion object {
        private const val EVENT_FEED_LOADED = "activity_feed_loaded"
        private const val EVENT_ITEM_SELECTED = "activity_selected"
        private const val EVENT_ITEM_DELETED = "activity_deleted"
        private const val PARAM_ACTIVITY_TYPE = "activity_type"
        private const val PARAM_READ = "read"
        private const val GOAL_RESERVATION_REMINDER_NOTIFICATION_TAPPED =
            "tapped_reservation_reminder_notification"
        private const val GOAL_INVITE_REMINDER_NOTIFICATION_TAPPED =
            "tapped_invite_guests_reminder_notification"
        private const val GOAL_REVIEW_REMINDER_NOTIFICATION_TAPPED =
            "tapped_review_reminder_notification"
        private const val GOAL_NEWSFEED_NOTIFICATION_TAPPED = "tapped_newsfeed_notification"
    }

    /**
     * itemId is the dedupe key within a correlation id; position and itemType are only passed on
     * to the impression event builder.
     */
    data class ImpressionMapValue(
        val position: Int,
        val itemType: String?,
        val itemId: String? = null
    )
}
