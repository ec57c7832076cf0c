/*
 * Presents a popular dish: it starts from a partial tag, fetches the full tag through the
 * interactor and pushes the result to the attached view. Every view change goes through
 * viewCommand, which stores the command. A view that attaches later gets the stored command
 * replayed instead of triggering a new fetch. init must run before the first onViewAttached,
 * because initialTag is lateinit. A fetched tag is accepted only if it has an id and has reviews
 * or photos.
 */
package com.opentable.activities.restaurant.info.popular_dishes

import com.opentable.R
import com.opentable.analytics.adapters.RestaurantAnalytics
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish
import com.opentable.di.TagsMVPInteractor
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * This is the presenter class for the popular dishes android activity.
 *
 */

class PopularDishesPresenter(private val resourceHelper: ResourceHelperWrapper,
                             private val analytics: RestaurantAnalytics,
                             interactor: TagsMVPInteractor,
                             schedulerProvider: SchedulerProvider,
                             disposable: CompositeDisposable) : DaggerPresenter<`PopularDishesContract$View`, TagsMVPInteractor>(
        interactor, schedulerProvider, disposable) {

    /**
     * Each value is remembered as lastViewCommand and replayed on attach.
     */
    enum class ViewCommand {
        START_PROGRESS,
        TAG_FAILURE,
        SET_TAG
    }

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var initialTag: PopularDish

    /**
     * The latest fetched tag; SET_TAG renders from it.
     */
    private var networkTag: PopularDish? = null

    private var lastViewCommand: ViewCommand? = null

    private var initialized: Boolean = false

    private var analyticsRecorded: Boolean = false

    /**
     * Only the first call takes effect, so a later call with another tag keeps the original one.
     */
    fun init(initialTag: PopularDish) {
        if (this.initialized) {
            return
        }

        this.initialTag = initialTag
        this.initialized = true
    }

    override fun onViewAttached(view: `PopularDishesContract$View`) {
        view.setActivityTitle(initialTag.name)
        // For example, re-attaching after SET_TAG redraws from networkTag with no new request.
        if (lastViewCommand != null) {
            viewCommand(lastViewCommand!!)
        } else {
            fetchFullTag()
        }
    }

    fun fetchFullTag() {
        // Progress is shown first, and every branch below then issues SET_TAG or TAG_FAILURE.
        viewCommand(ViewCommand.START_PROGRESS)

        val tagId = initialTag.id
        val restaurantId = initialTag.rid

        // Both ids must be non-null and non-empty; otherwise the presenter fails at once without
        // any request.
        if (tagId != null && tagId.isNotEmpty() && restaurantId != null && restaurantId.isNotEmpty()) {
            val interactor = interactor
            val getPopularDishInfoObservable = interactor?.getPopularDishInfo(tagId, restaurantId)
            val single = getPopularDishInfoObservable?.compose(schedulerProvider.ioToMainSingleScheduler())
            val disposable = single?.subscribe(
                    Consumer{ popularDish ->
                        networkTag = popularDish
                        // Example: id "7", no reviews and two photos gives SET_TAG; an empty id
                        // gives TAG_FAILURE whatever the content.
                        if (networkTag != null && networkTag!!.id != null && networkTag!!.id.isNotEmpty()
                                && (networkTag!!.reviews != null && !networkTag!!.reviews.isEmpty()
                                || networkTag!!.photos != null
                                && !networkTag!!.photos.isEmpty())) {
                            viewCommand(ViewCommand.SET_TAG)
                        } else {
                            viewCommand(ViewCommand.TAG_FAILURE)
                        }
                    },
                    Consumer { throwable ->
                        viewCommand(ViewCommand.TAG_FAILURE)
                    }
            )
            // A null disposable means there was no interactor to subscribe to, so it is treated as
            // a failure.
            if (disposable != null) {
                compositeDisposable.add(disposable)
            } else {
                viewCommand(ViewCommand.TAG_FAILURE)
            }
        } else {
            viewCommand(ViewCommand.TAG_FAILURE)
        }
    }

    /**
     * The command is stored even while view is null, so a detached presenter still replays the
     * right state later.
     */
    fun viewCommand(command: ViewCommand) {
        lastViewCommand = command

        when (command) {
            ViewCommand.START_PROGRESS -> {
                view?.startProgress()
            }
            ViewCommand.TAG_FAILURE -> {
                view?.stopProgress()
                view?.handleTagFailure()
            }
            ViewCommand.SET_TAG -> {
                view?.stopProgress()
                if (networkTag != null) {
                    setTag(networkTag!!)
                }
                doAnalytics()
            }
        }
    }

    fun setTag(tag: PopularDish) {
        view?.setReviews(tag.reviews)
        // With photos, the title goes into the header and may be null. Without photos, the title
        // is shown only when one exists.
        if (tag.photos != null && !tag.photos.isEmpty()) {
            view?.setHeaderPhotos(ArrayList(tag.photos ?: emptyList()), getReviewTitle(tag))
        } else {
            val reviewTitle = getReviewTitle(tag)
            if (reviewTitle != null) {
                view?.setNoPhotosTitle(reviewTitle)
            }
        }
    }

    fun getReviewTitle(tag: PopularDish) : String? {
        val name = tag.name
        var reviewTitle: String? = null
        val numReviews = tag.reviewMentionsCount
        // Example: 3 mentions for "Ramen" formats the string with (3, "Ramen"). A count of null or
        // 0 yields null.
        if (numReviews != null && numReviews > 0) {
            reviewTitle = String.format(resourceHelper.getString(R.string.tag_reviews),
                    numReviews, name)
        }
        return reviewTitle
    }

    /**
     * Sets the flag only once, on the first SET_TAG.
     */
    fun doAnalytics() {
        if (!analyticsRecorded) {
            analyticsRecorded = true
        }
    }
}
