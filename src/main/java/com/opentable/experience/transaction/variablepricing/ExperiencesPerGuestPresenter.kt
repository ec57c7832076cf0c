/*
 * Holds the diner's count per guest type in one map, keyed by type id, for the whole step. init
 * seeds that map from the checkout interactor, and onViewAttached shows one row per price type.
 * Each adapter event then overwrites one count, and showSelection sends the new guest total and
 * price to the screen. submitSubExperiences writes the counts back to the interactor, but only
 * when the counts add up to the party size. The screen should call init before it attaches and
 * before it calls listenToAdapterEvents; otherwise the rows and prices come from an empty
 * selection.
 */
package com.opentable.experience.transaction.variablepricing

import com.opentable.dataservices.mobilerest.model.PriceDetails
import com.opentable.experience.ExperienceInteractor
import com.opentable.helpers.CurrencyHelperWrapper
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import timber.log.Timber

/**
 * The per-guest step of a variable-priced experience's checkout: how many guests of the party take
 * each guest type, and their price. The selection goes to the checkout's interactor, whose totals
 * then price the guests by type.
 */
class ExperiencesPerGuestPresenter(
    private val currencyHelperWrapper: CurrencyHelperWrapper,
    interactor: ExperienceInteractor,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : DaggerPresenter<ExperiencesPerGuestContract.View, ExperienceInteractor>(interactor, schedulerProvider, compositeDisposable) {
    /**
     * These fields can be read from outside but are set only here; each call to init replaces all
     * of them.
     */
    var offer: RestaurantOffer? = null
        private set
    var rid: String? = null
        private set
    var restaurantName: String? = null
        private set
    var partySize: Int = 0
        private set
    var searchTime: Date? = null
        private set
    var isPremiumTheme = false
        private set
    private var priceDetails: PriceDetails? = null

    /** Guests chosen by guest type id, starting from what the checkout already holds. */
    private val quantities = linkedMapOf<Int, Int>()

    fun init(offer: RestaurantOffer?, rid: String?, restaurantName: String?, partySize: Int?, searchTime: Date?,
             priceDetails: PriceDetails?, isPremiumTheme: Boolean?) {
        this.offer = offer
        this.rid = rid
        this.restaurantName = restaurantName
        // A missing party size becomes 0. With 0, submitting only passes when no guest is chosen.
        this.partySize = partySize ?: 0
        this.searchTime = searchTime
        // Price details passed in take precedence; otherwise the offer's own details are used.
        this.priceDetails = priceDetails ?: offer?.priceDetails
        this.isPremiumTheme = isPremiumTheme ?: false
        // The map is cleared first, so a second init does not mix counts from an earlier selection
        // into the checkout's current one.
        quantities.clear()
        interactor?.priceTypeQuantities?.let { quantities.putAll(it) }
    }

    override fun onViewAttached(view: ExperiencesPerGuestContract.View) {
        // Gives one row per price type, with its saved count or 0. With no price details, the list
        // is empty.
        view.showData(priceDetails?.priceTypes.orEmpty().map {
            ExperiencesPerGuestListItem(it, format(it.price), quantities[it.id] ?: 0)
        })
        showSelection()
    }

    /**
     * Adds the subscription to compositeDisposable, so it ends along with the presenter's other
     * subscriptions. Stream errors are only logged.
     */
    fun listenToAdapterEvents(events: Observable<ExperiencesPerGuestListItem>) {
        events.subscribe({ item ->
            quantities[item.priceType.id] = item.quantity
            showSelection()
        }, { Timber.e(it) }).addTo(compositeDisposable)
    }

    private fun showSelection() {
        // Adds every saved count, including counts set back to 0 and any seeded ids missing from
        // the price types.
        val guests = quantities.values.sum()
        // Multiplies each type's count by its price and adds the results. For example, 2 guests at
        // 5000 and 1 guest at 2500 give 12500, and 12500 is what gets formatted.
        val price = priceDetails?.priceTypes.orEmpty().sumOf { (quantities[it.id] ?: 0) * it.price }
        view?.updateAddOnItems(guests)
        view?.updateContinueButtonPrice(if (guests > 0) format(price) else null)
    }

    /** The whole party is chosen: the checkout keeps the selection and goes on. */
    fun submitSubExperiences() {
        // The count must equal the party exactly. For example, 3 guests chosen for a party of 4
        // only reports an error and stores nothing.
        if (offer == null || rid == null || quantities.values.sum() != partySize) {
            view?.perGuestError()
            return
        }
        // The interactor's map is cleared before the new counts go in, so a type set back to 0
        // does not keep its old count. Zero counts are left out.
        interactor?.priceTypeQuantities?.run {
            clear()
            putAll(quantities.filterValues { it > 0 })
        }
        view?.perGuestDone()
    }

    /**
     * The int is turned into a float and formatted with the price details' currency code, which
     * may be null.
     */
    private fun format(minorUnits: Int) = currencyHelperWrapper.formatCurrencyWithCents(minorUnits.toFloat(), priceDetails?.currencyCode)
}
