/*
 * Talks to the activities API that Retrofit creates once per interactor. Fetching returns the
 * API's Single unchanged, so the caller chooses its threads and handles its errors. Marking read
 * subscribes itself on the IO scheduler and only logs failures. Deleting fails through the
 * Completable when the item has no id.
 */
package com.opentable.notifications

import com.opentable.dataservices.mobilerest.api.ActivitiesApi
import com.opentable.models.ActivitiesResponse
import com.opentable.models.ActivityItem
import com.opentable.utils.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Retrofit
import timber.log.Timber

/**
 * Network access of the activity feed, built from one Retrofit instance.
 */
class NotificationsInteractor(retrofit: Retrofit, private val schedulerProvider: SchedulerProvider) : NotificationsContract.Interactor {
    private val activitiesApi = retrofit.create(ActivitiesApi::class.java)

    /**
     * Every page asks for PAGE_SIZE (20) entries.
     */
    override fun fetchActivities(page: Int, correlationId: String?): Single<ActivitiesResponse> =
        activitiesApi.getActivities(page, PAGE_SIZE, correlationId)

    override fun markActivitiesRead() {
        // Nothing is returned, so callers never learn whether the server took it.
        activitiesApi.markAllRead().subscribeOn(schedulerProvider.ioThreadScheduler).subscribe({}, { Timber.e(it) })
    }

    /**
     * An item without an id gives a failing Completable instead of a throw, so the caller's error
     * handler sees it.
     */
    override fun deleteActivity(item: ActivityItem): Completable =
        item.id?.let { activitiesApi.deleteActivity(it) } ?: Completable.error(IllegalArgumentException("activity without id"))

    companion object {
        const val PAGE_SIZE = 20
    }
}
