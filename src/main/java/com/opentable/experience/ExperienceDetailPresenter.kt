/*
 * Drives the experience detail screen: once the view attaches it loads the restaurant and its
 * offers, then loads availability for the selected date and party size. Each time either result
 * arrives, it rebuilds the list of detail items for the view. init must run before the view
 * attaches, because fetching needs rid and experienceId. Adapter events either change the party
 * size or date and refetch availability, or open the host profile, or turn a tapped slot into
 * booking arguments for confirmation. Every subscription is kept in the shared composite
 * disposable.
 */
package com.opentable.experience

import androidx.appcompat.app.AppCompatActivity
import com.opentable.R
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.analytics.models.RestaurantSource
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.dataservices.mobilerest.model.PartnerAttribution
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.CurrencyHelperWrapper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerPresenter
import com.opentable.timeslot.SlotLockRepository
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.safeLet
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The constructor keeps some collaborators as fields and passes the interactor, schedulers,
 * disposable and global DTP state to DaggerPresenter, which exposes them as interactor,
 * schedulerProvider, compositeDisposable and dtpState.
 */
class ExperienceDetailPresenter(
    private val otDateFormatterWrapper: OtDateFormatterWrapper,
    private val currencyHelperWrapper: CurrencyHelperWrapper,
    private val resourceHelperWrapper: ResourceHelperWrapper,
    private val featureConfigManager: FeatureConfigManager,
    private val userDetailManager: UserDetailManager,
    private val slotLockRepository: SlotLockRepository,
    private val restaurantMapper: RestaurantMapper,
    private val analytics: ExperiencesAnalyticsAdapter,
    private val abTests: ABTestsWrapper,
    globalDTPState: GlobalDTPState,
    interactor: ExperienceInteractor,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : DaggerPresenter<ExperiencesContract.View, ExperienceInteractor>(
    interactor,
    schedulerProvider,
    compositeDisposable,
    globalDTPState
) {
        // MARK: - Props
    val bookingHelper : BookingHelper by lazy { BookingHelper(slotLockRepository) }

    /**
     * Set on the first init call, so state is only seeded once per presenter.
     */
    private var initialized = false
    var experienceId: String? = null
        private set
    private var rid: String? = null
    private var source: RestaurantSource? = null
    private var origin: String? = null
    var selectedDate: Date? = null
        private set

    /**
     * Starts from the global covers at construction; init or a PartyUpdate event may replace it.
     */
    var partySize: Int = dtpState.currentStateValue.covers
        private set
    private var availabilityResult: AvailabilityResult? = null
    private var pendingTimeSlot: TimeSlot? = null

    private var restaurantAvailability: RestaurantAvailability? = null
    private var offer: RestaurantOffer? = null

        // MARK: - Internal
    fun init(experienceId: String?, rid: String?, date: String?, pickedDate: Date?, partySize: Int?, source: RestaurantSource?, origin: String?) {
        // Later calls are ignored entirely, even when they pass different ids or dates.
        if (!initialized) {
            initialized = true
            this.experienceId = experienceId
            this.rid = rid

            // A parsable experience date string takes precedence over the picked date
            val dateStr = date?.takeIf { it.isNotEmpty() }
            // An empty date string counts as absent, and getExperienceDate may still return null,
            // which falls through to the next source.
            val experienceDate = dateStr?.let { otDateFormatterWrapper.getExperienceDate(it) }

            // The order is parsed experience date, then picked date, then global search time; with
            // date "" and pickedDate null, the global search time is used.
            this.selectedDate = experienceDate ?: pickedDate ?: dtpState.currentStateValue.searchTime
            this.source = source
            this.origin = origin
            partySize?.let {
                // A null partySize keeps the current value, while 0 or a negative number falls
                // back to the global covers.
                this.partySize = if (it > 0) it else dtpState.currentStateValue.covers
            }
        }
    }

    override fun onViewAttached(view: ExperiencesContract.View) {
        // Each attach starts a fresh detail load.
        fetchExperienceDetail()
    }

    fun onActivityCreate(activity: AppCompatActivity?) {
        bookingHelper.onActivityCreated(activity)
    }

    fun fetchExperienceDetail() {
        // The error is shown when safeLet yields null, as when rid or experienceId is missing. It
        // is also shown when interactor is null, because the block then ends in null.
        safeLet(rid, experienceId) { rid, experienceOfferId ->
            val call = interactor?.fetchExperienceDetail(rid, experienceOfferId)
                ?.compose(schedulerProvider.ioToMainSingleScheduler())
            val d = call?.subscribe(
                { result ->
                    analytics.trackViewExperienceDetail(experienceId, rid)
                    this.restaurantAvailability = result
                    val offers = result.offers
                    // Offers are matched by comparing the string form of their id with the
                    // experience id, so an offer with id 42 matches "42".
                    offers?.firstOrNull { it?.id.toString() == experienceOfferId }?.let { offer ->
                        this.offer = offer
                        view?.setTitle(offer.name)
                    }
                    // Shows the info, availability and host items before any availability has
                    // arrived, using the stored selected date.
                    processResult(null, selectedDate)
                    // Availability is requested only after the detail succeeds, because it needs
                    // the restaurant id.
                    fetchAvailability(result)
                },
                {
                    view?.showError()
                })
            d?.let { compositeDisposable.add(it) }
        } ?: view?.showError()
    }

    fun fetchAvailability(restaurant: RestaurantAvailability) {
        // Without a selected date no request is sent, and the list shows no availability.
        selectedDate?.let {
            val request = AvailabilityRequest(
                false,
                false,
                partySize,
                OtDateFormatter.getIso8601FormatToMinutes(it),
                arrayListOf("${restaurant.id}"),
                PartnerAttribution("123"),
                false,
                experienceId = experienceId?.toIntOrNull()
            )
            // Asks the service to also return next available slots beyond the requested time.
            request.includeNextAvailable = true
            request.isRequestAttributeTables = featureConfigManager.isTableCategoriesEnabled

            val call = interactor?.fetchAvailability(request)
                ?.compose(schedulerProvider.ioToMainSingleScheduler())

            val d = call?.subscribe({ result: AvailabilityResult ->
                availabilityResult = result
                // Date is omitted, so processResult keeps the current selectedDate.
                processResult(result)
            }, { error: Throwable ->
                view?.showError()
                Timber.e(error)
            })
            d?.let { compositeDisposable.add(it) }
        }
    }

    fun processResult(result: AvailabilityResult?, date: Date? = null) {
        // A passed date wins over the stored one and is written back into selectedDate.
        val d = date ?: selectedDate
        val dateFar = d?.also { selectedDate = d }?.let { otDateFormatterWrapper.getDateFar(it) }
        // Looked up again from the loaded restaurant rather than the cached offer field, so a null
        // result before the detail load simply yields no offer.
        val offer = restaurantAvailability?.offers?.firstOrNull { it?.id.toString() == experienceId }
        val result2 : ArrayList<ExperienceDetailListItem> = ArrayList()
        val pricePerCover = offer?.pricePerCover
        val priceStr = pricePerCover?.let {
            // The cover price is baseCoverPrice divided by divisor, e.g. 5000 and 100 give 50,
            // formatted in the offer's currency.
            val formattedPrice = currencyHelperWrapper.formatCurrency((it.baseCoverPrice / it.divisor).toFloat(), it.currencyCode)
            resourceHelperWrapper.getString(R.string.experience_price_per_cover, formattedPrice)
        }
        // The info item is always first; a missing offer name becomes an empty string and a
        // missing price leaves priceStr null.
        result2.add(
            ExperienceDetailInfo(
                offer?.name ?: "",
                restaurantAvailability?.name,
                priceStr,
                offer?.pricePerCover?.prePaymentRequired ?: false,
                dtpState.currentStateValue.covers,
                dateFar
            )
        )

        result?.let {
            // Suggested dates come only from entries that have at least one time slot, so entries
            // with empty or null slot lists are dropped.
            it.suggestedAvailability?.let{ suggestedAvailabilityResult ->
                val sSlots = suggestedAvailabilityResult.filter { it.timeSlots?.isNotEmpty() == true }
                val sDates = sSlots.mapNotNull { availabilitySlots ->
                    return@mapNotNull availabilitySlots.dateTime
                }
                result2.add(ExperienceDetailDateTime(sDates))
            }
        }

        // Added even when result is null, so the availability section appears while loading.
        result2.add(ExperienceDetailAvailability(result, result?.availability))
        offer?.let {
            // The about section appears only for a non-empty offer description.
            it.description?.takeIf { description -> description.isNotEmpty() }?.let { description ->
                result2.add(ExperienceDetailAbout(description, restaurantAvailability?.name))
            }
        }
        result2.add(ExperienceDetailHost(restaurantAvailability))
        if (result2.isEmpty()) {
            view?.showError()
            return
        }
        view?.showExperienceDetail(result2)
    }

    fun listenToAdapterEvents(adapterObservable: Observable<ExperienceDetailEvent>?) {
        adapterObservable?.let {
            // throttleLast emits only the latest event in each 500 ms window; three party size
            // changes within one window cause a single fetch with the last value.
            val d = adapterObservable.throttleLast(500, TimeUnit.MILLISECONDS)
                .subscribeOn(schedulerProvider.getIOThreadScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribe {
                    when (it) {
                        is ExperienceAvailabilityEvent -> onTimeSlotClicked(it.slot)
                        is Host -> view?.launchRestaurantProfile(it.restaurantAvailability)
                        is PartyUpdate -> {
                            // Party size is updated even before the detail has loaded; the refetch
                            // only happens once restaurantAvailability exists.
                            partySize = it.newValue
                            restaurantAvailability?.let { restaurantAvailability ->
                                fetchAvailability(restaurantAvailability)
                            }
                        }
                        is DateUpdate -> {
                            // The new date is stored here; the fetch reads it from selectedDate.
                            selectedDate = it.newValue
                            restaurantAvailability?.let { restaurantAvailability ->
                                fetchAvailability(restaurantAvailability)
                            }
                        }
                    }
                }
            compositeDisposable.addAll(d)
        }
    }

    fun onTimeSlotClicked(timeSlot: TimeSlot) {
        // Yields null when the detail is not loaded or no offer id matches.
        val offer = restaurantAvailability.let { restaurantAvailability -> restaurantAvailability?.offers?.firstOrNull { it?.id.toString() == experienceId } }
        // Without an offer or add-ons summary, the add-ons type defaults to NONE.
        val type = offer.let { offer -> offer?.addOnsSummary?.available } ?: ExperienceAddOnsAvailabilityType.NONE

        val arguments = BookingArguments.buildStandardArguments(
            listOf(timeSlot),
            partySize,
            restaurantAvailability.let { restaurantAvailability ->  (restaurantAvailability?.isUserFavorite ?: false) } ?: false,
            isGOProEnabled = false,
            campaignId = restaurantAvailability?.campaignId,
            tableAttributes = restaurantAvailability.let { restaurantAvailability ->  restaurantAvailability?.tableAttributes },
            diningAreas = restaurantAvailability.let { restaurantAvailability ->  restaurantAvailability?.diningAreas },
            defaultAreaId = restaurantAvailability.let { restaurantAvailability ->  restaurantAvailability?.defaultAreaId },
            origin = origin)

        // Confirmation launches only after the detail has loaded; otherwise the tap does nothing.
        restaurantAvailability?.let {
            // This writes the source onto the loaded restaurant object itself before it is mapped.
            it.restaurantSource = source
            val restaurant = restaurantMapper.restaurantFrom(it)
            bookingHelper.setRestaurant(restaurant)
            // The selected offer is taken from the mapped restaurant, matched by the same id
            // string rule.
            arguments.selectedOffer = restaurant.offers?.firstOrNull { it?.id.toString() == experienceId }
            arguments.experience = true
            arguments.experienceAddOnType = type
            arguments.experienceId = experienceId
            view?.launchConfirmation(arguments)
        }
    }

    fun tappedRetry() {
        // The error is hidden before the reload, so a second failure shows it again.
        view?.hideError()
        fetchExperienceDetail()
    }


}
