package com.opentable.notifications

import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.fcm.ReservationDeepLinkProperties
import com.opentable.fcm.TakeoutOrderProperties
import com.opentable.models.ActivitiesResponse
import com.opentable.models.ActivityFeed
import com.opentable.models.ActivityItem
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Screen contract of the activity feed (notification center).
 */
interface NotificationsContract {

    interface View {
        fun showLoading(loading: Boolean)

        fun showActivities(activities: List<ActivityFeed>)

        fun loadReservation(properties: ReservationDeepLinkProperties)

        fun loadChat(properties: ReservationDeepLinkProperties)

        fun loadProfile()

        fun loadSubmitReview(review: Review, restaurantName: String, userEmail: String, suppressDinerContent: Boolean)

        fun loadExperience(experienceId: String?, rid: String?, source: RestaurantSource)

        fun loadRestaurant(rid: String?)

        fun loadTakeoutOrder(properties: TakeoutOrderProperties)
    }

    interface Interactor {
        /** One page (counted from 1) of the feed; the correlation id of the first page goes along with the next. */
        fun fetchActivities(page: Int, correlationId: String?): Single<ActivitiesResponse>

        /** Marks every activity of the feed read on the server; nothing waits for it. */
        fun markActivitiesRead()

        fun deleteActivity(item: ActivityItem): Completable
    }
}
