/*
 * Presenter for a paged activity feed: it fetches pages of activities through the interactor,
 * keeps them in one list that is shown to the view, and turns a tap on an item into a view
 * navigation that depends on its type. The state shared by the load path is lastPage,
 * correlationId and isLoading. refresh() resets the page and id so that the next
 * loadNotifications() replaces the list instead of appending to it. The first page is filtered and
 * gets date headers through sanitizeFeedItems. Analytics calls are tagged with the correlationId
 * taken from the latest refresh response.
 */
package com.opentable.notifications

import com.opentable.R
import com.opentable.analytics.models.RestaurantSource
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.experience.ExperienceInteractor
import com.opentable.fcm.ReservationDeepLinkProperties
import com.opentable.fcm.TakeoutOrderProperties
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.ActionType
import com.opentable.models.ActivitiesResponse
import com.opentable.models.ActivityEmpty
import com.opentable.models.ActivityFeed
import com.opentable.models.ActivityHeaderItem
import com.opentable.models.ActivityItem
import com.opentable.models.ActivityType
import com.opentable.models.ExperiencePayload
import com.opentable.models.Reservation
import com.opentable.models.ReservationPayload
import com.opentable.models.RestaurantPayload
import com.opentable.models.TakeoutPayload
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.safeLet

import io.reactivex.subjects.PublishSubject

import java.util.Calendar

import timber.log.Timber

class NotificationsPresenter(private val userDetailManager: UserDetailManager,
                             private val notificationsAnalytics: NotificationsAnalyticsAdapter,
                             private val resourceHelperWrapper: ResourceHelperWrapper,
                             private val featureConfigManager: FeatureConfigManager,
                             private val experienceInteractor: ExperienceInteractor?,
                             interactor: NotificationsContract.Interactor,
                             schedulerProvider: SchedulerProvider)
    : DaggerPresenter<NotificationsContract.View,
        NotificationsContract.Interactor>(interactor, schedulerProvider) {

    /**
     * Set only from a refresh response and cleared by refresh(). It is passed with every page
     * fetch and with every analytics call.
     */
    private var correlationId: String? = null
    var isLoading: Boolean = false
        private set
    /**
     * Stays -1 until the first response arrives. After that it holds the response's totalCount, or
     * 0 when the fetch failed.
     */
    var maxItems = -1
        private set
    /**
     * Holds the sanitized first page. Later pages are appended here as they arrive.
     */
    private var notificationsData: MutableList<ActivityFeed> = ArrayList()
    /**
     * A value of 0 marks the next load as a refresh. It is pre-incremented before each fetch, so
     * the first request asks for page 1.
     */
    private var lastPage: Int = 0
    /**
     * Makes sure the impression subscription is added only once, however often init is called.
     */
    private var initialized = false

    override fun onViewAttached(view: NotificationsContract.View) {
        // Every time a view attaches, the feed reloads from page 1.
        refresh()
    }

    fun refresh() {
        lastPage = 0
        correlationId = null
        loadNotifications()
    }

    fun init(impressionPublishSubject: PublishSubject<*>) {
        if (!initialized) {
            compositeDisposable.add(impressionPublishSubject.observeOn(schedulerProvider.ioThreadScheduler)
                    .subscribeOn(schedulerProvider.ioThreadScheduler)
                    .subscribe({
                        // Each emission must be an ImpressionMapValue or the cast throws.
                        // correlationId is read at emission time, so an impression carries
                        // whatever id is current then.
                        notificationsAnalytics.trackImpression(it as NotificationsAnalyticsAdapter.ImpressionMapValue, correlationId)
                    }, {
                        Timber.e(it)
                    }))
            initialized = true
        }
    }

    internal fun markAllActivitiesRead() {
        interactor?.markActivitiesRead()
    }

    internal fun onNotificationDeleted(notification: ActivityItem) {
        interactor?.deleteActivity(notification)
                ?.compose(schedulerProvider.ioToMainCompletableScheduler())
                ?.subscribe({
                    notificationsAnalytics.trackDeleteNotification(correlationId, notification)
                    // A delete can leave no real items, which triggers a refresh.
                    checkEmptyState()
                },
                        { Timber.e(it) })
                ?.let {
                    compositeDisposable.add(it)
                }
    }

    fun checkEmptyState() {
        // Example: if the list is just [ActivityEmpty] or a single header, its size is 1 and it
        // holds no ActivityItem, so it refreshes. A list with two headers and no items has size 2
        // and does not refresh.
        if (notificationsData.size < 2 && notificationsData.find { it is ActivityItem } == null) refresh()
    }

    fun loadNotifications() {
        // A call made while a fetch is in flight is dropped rather than queued.
        if (!isLoading) {
            isLoading = true
            view?.showLoading(true)
            // Captured before the increment below. After the increment, lastPage is never 0.
            val isRefresh = lastPage == 0
            // When the fetch fails, lastPage stays incremented, so the next load asks for the
            // following page.
            interactor?.fetchActivities(++lastPage, correlationId)
                    ?.compose(schedulerProvider.ioToMainSingleScheduler())
                    ?.subscribe({
                        isLoading = false
                        notificationsAnalytics.trackList(it, lastPage)
                        handleNotificationsResponse(it, isRefresh)
                        view?.showLoading(false)
                    },
                            {
                                isLoading = false
                                Timber.e(it)
                                // isRefresh defaults to false here, so the existing list is kept
                                // and shown again while maxItems drops to 0.
                                handleNotificationsResponse(null)
                                view?.showLoading(false)
                            })
                    ?.let {
                        compositeDisposable.add(it)
                    }
        }
    }

    /**
     * A refresh replaces the list with sanitized items and stores the new correlationId. Any other
     * response appends its activities as they are, with no filtering or headers.
     */
    fun handleNotificationsResponse(response: ActivitiesResponse?, isRefresh: Boolean = false) {
        if (isRefresh) {
            correlationId = response?.correlationId
            notificationsData = sanitizeFeedItems(response?.activities
                    ?: emptyList()).toMutableList()
        } else {
            response?.activities?.let { notificationsData.addAll(it) }
        }

        maxItems = response?.totalCount ?: 0

        view?.showActivities(notificationsData)
    }

    fun loadReservation(item: ActivityItem) {
        val payload = ReservationDeepLinkProperties()
        val notificationPayload = item.deepLinkTarget?.payload as? ReservationPayload
        notificationPayload?.let {
            // A rid that is missing or not numeric becomes 0. When the payload is not a
            // ReservationPayload, nothing is opened.
            payload.rid = it.rid?.toIntOrNull() ?: 0
            payload.confNumber = it.confNumber
            payload.resoId = it.resoId
            view?.loadReservation(payload)
        }
    }

    fun loadChat(item: ActivityItem) {
        val payload = ReservationDeepLinkProperties()
        val notificationPayload = item.deepLinkTarget?.payload as? ReservationPayload
        notificationPayload?.let {
            payload.rid = it.rid?.toIntOrNull() ?: 0
            payload.confNumber = it.confNumber
            payload.resoId = it.resoId
            view?.loadChat(payload)
        }
    }

    fun loadProfile() {
        view?.loadProfile()
    }

    fun loadSubmitReview(item: ActivityItem, reservation: Reservation) {
        // Items marked NO_ACTION open nothing.
        if (item.actionType == ActionType.NO_ACTION) return
        val notificationPayload = item.deepLinkTarget?.payload as? ReservationPayload
        // Writes the payload's ids into the reservation passed in. Values that cannot be parsed
        // become 0.
        notificationPayload?.run {
            reservation.reservationId = this.resoId?.toLongOrNull() ?: 0
            reservation.restaurantId = this.rid?.toIntOrNull() ?: 0
            reservation.confirmationNumber = this.confNumber?.toLongOrNull() ?: 0
        }
        // Reuses the reservation's existing review with its ids synced from the reservation.
        // Otherwise it builds a new Review from the reservation.
        val reservationReview = reservation.review?.run {
            restaurantId = reservation.restaurantId
            confirmationNumber = reservation.confirmationNumber.toString()
            reservationId = (reservation.id)
            this
        } ?: Review(reservation)
        val suppressDinerContent = reservation.restaurant?.usesSuppressDinerGeneratedContent() ?: false
        // The restaurant name on the item takes precedence over the one on the reservation.
        safeLet(item.restaurantName ?: reservation.restaurantName,
                getUserEmail()) {
            resName, userEmail ->
            view?.loadSubmitReview(
                    reservationReview,
                    resName,
                    userEmail,
                    suppressDinerContent)
        }
    }

    fun loadNewsfeedItem(item: ActivityItem) {
        val experiencePayload = item.deepLinkTarget?.payload as? ExperiencePayload

        // An experience is opened only when one of the fetched offers has an id matching
        // experienceId. When no offer matches, or the fetch fails, the restaurant opens instead.
        // The return skips the plain restaurant-payload path below.
        if (experiencePayload != null && !experiencePayload.experienceId.isNullOrEmpty()) {
            experienceInteractor?.fetchExperienceDetail(experiencePayload.rid ?: "", experiencePayload.experienceId ?: "")
                    ?.compose(schedulerProvider.ioToMainSingleScheduler())
                    ?.subscribe({ availability ->
                        if (availability.offers?.any { it.id.toString() == experiencePayload.experienceId } == true) {
                            view?.loadExperience(experiencePayload.experienceId, experiencePayload.rid, RestaurantSource.NEWSFEED)
                        } else {
                            view?.loadRestaurant(experiencePayload.rid)
                        }
                    }, {
                        view?.loadRestaurant(experiencePayload.rid)
                    })
                    ?.let {
                        compositeDisposable.add(it)
                    }
            return
        }
        val notificationPayload = item.deepLinkTarget?.payload as? RestaurantPayload
        notificationPayload?.let {
            if (!it.rid.isNullOrEmpty()) {
                view?.loadRestaurant(it.rid)
            }
        }
    }

    fun loadTakeoutOrder(item: ActivityItem) {
        val payload = TakeoutOrderProperties()
        val notificationPayload = item.deepLinkTarget?.payload as? TakeoutPayload
        notificationPayload?.let {
            payload.rid = it.rid?.toIntOrNull() ?: 0
            payload.confNumber = it.confNumber
            view?.loadTakeoutOrder(payload)
        }
    }

    fun getReservation(item: ActivityItem): Reservation {
        // Matches on both rid and confirmation number. With no ReservationPayload both are 0. When
        // nothing matches, a blank Reservation() is returned.
        val reservations = userDetailManager.user.legacyReservations
        val notificationPayload = item.deepLinkTarget?.payload as? ReservationPayload
        var rid: Int = 0
        var confNumber: Long = 0
        notificationPayload?.let {
            rid = it.rid?.toIntOrNull() ?: 0
            confNumber = it.confNumber?.toLongOrNull() ?: 0
        }
        return reservations.firstOrNull { it.restaurantId == rid && it.confirmationNumber == confNumber } ?: Reservation()
    }

    fun openNotification(notification: ActivityItem, notificationPosition: Int) {
        // Every tap is tracked, including taps on types that open nothing.
        notificationsAnalytics.trackNotificationTap(correlationId, notification, notificationPosition)
        when (notification.type) {
            ActivityType.UPCOMING_RESERVATION,
            ActivityType.INVITE_REMINDER -> loadReservation(notification)
            ActivityType.REVIEW_REMINDER -> loadSubmitReview(notification, getReservation(notification))
            ActivityType.NEWSFEED -> loadNewsfeedItem(notification)
            ActivityType.PICKUP -> loadTakeoutOrder(notification)
            ActivityType.DIRECT_MESSAGING -> loadChat(notification)
            ActivityType.DINER_PROFILE_PHOTO_REJECTED,
            ActivityType.DINER_PROFILE_PHOTO_APPROVED -> loadProfile()
            else -> {
            }
        }
    }

    fun getUserEmail() = userDetailManager.user.email

    @SuppressWarnings("MagicNumber")
    fun sanitizeFeedItems(origList: List<ActivityItem>): MutableList<ActivityFeed> {
        val result = ArrayList<ActivityItem>()

        origList.filter {
            val now = System.currentTimeMillis()
            // An item with a null hiddenUntil counts as time 0, so it is always kept. Only items
            // hidden until a future time are removed.
            it.hiddenUntil?.time ?: 0L < now
        }.forEach {
            if (!it.suppressed) {
                result.add(it)
            }
        }

        val finalList = ArrayList<ActivityFeed>()
        val oneWeekAgo = Calendar.getInstance()
        oneWeekAgo.add(Calendar.WEEK_OF_YEAR, -1)
        val weekBefore = oneWeekAgo.time

        finalList.addAll(result)

        if (result.isNotEmpty()) {
            // Last item created within the past week; older items get their own header after it
            val index = result.indexOfLast { weekBefore < it.created }

            if (index in -1..(result.size - 2)) {
                finalList.add(index + 1, ActivityHeaderItem(resourceHelperWrapper.getString(R.string.earlier_this_week)))
            }

            // The "new" header is inserted after the "earlier" header so that index + 1 still
            // points at the right position before the list shifts.
            if (index >= 0) {
                finalList.add(0, ActivityHeaderItem(resourceHelperWrapper.getString(R.string.new_activities)))
            }
        }

        // An empty feed is shown as a single ActivityEmpty placeholder instead of an empty list.
        if (finalList.isEmpty()) return mutableListOf(ActivityEmpty())

        return finalList
    }

    fun publishAnalytics() {
        notificationsAnalytics.publish()
    }
}
