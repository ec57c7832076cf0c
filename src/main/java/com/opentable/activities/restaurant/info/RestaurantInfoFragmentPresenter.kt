/*
 * Drives the restaurant profile screen by holding the restaurant, its availability request and the
 * latest availability result, and turning them into calls on the attached view for takeout,
 * delivery, experiences, waitlist, ticketing, availability alerts and personalized feedback. init
 * must run first so the restaurant, request and booking helper are in place, because nearly every
 * other method reads them. searchForTable fetches availability through the interactor on an IO
 * scheduler and passes the outcome to handleSuccessResponse or handleErrorResponse on the main
 * thread, and those store the result and refresh the view. Clicks on time slots, tickets and
 * takeout items build BookingArguments from this stored state and hand them to the view, while the
 * analytics adapters record the same events. Every subscription goes into the shared
 * CompositeDisposable, and changes to the global date, time and party size arrive through
 * onGlobalStateUpdate.
 */
package com.opentable.activities.restaurant.info

import android.text.format.DateUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.activities.search.refine.SelectedFilters
import com.opentable.analytics.adapters.OnlineWaitlistAnalyticsAdapter
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.analytics.adapters.TicketingAnalyticsAdapter
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.analytics.models.WaitlistFlowAnalyticsData
import com.opentable.analytics.util.AnalyticsSessionDataWrapper
import com.opentable.analytics.util.AnalyticsV2HelperWrapper
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.ExperienceAvailability
import com.opentable.dataservices.mobilerest.model.ExperienceHost
import com.opentable.dataservices.mobilerest.model.ExperienceItemDto
import com.opentable.dataservices.mobilerest.model.InlineExperienceItemDto
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.reservation.Attribution
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.CurrencyHelperWrapper
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.OtDateFormatterWrapper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.ParcelableBaseLocation
import com.opentable.models.Restaurant
import com.opentable.mvp.DaggerPresenter
import com.opentable.takeout.TakeoutMVPInteractor
import com.opentable.takeout.TakeoutMenuItem
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.TakeoutMenuGroupDto
import com.opentable.takeout.dto.TakeoutMenuItemDto
import com.opentable.timeslot.SlotLockRepository
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.isValid
import com.opentable.utils.safeLet
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The first four constructor arguments go to DaggerPresenter, which supplies the view, interactor,
 * schedulerProvider, compositeDisposable, dtpState and lastGlobalState used throughout; the
 * remaining arguments are helpers only this presenter uses.
 */
class RestaurantInfoFragmentPresenter(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        interactor: RestaurantInfoFragmentMVPInteractor,
        globalDtpState: GlobalDTPState,
        private val takeoutInteractor: TakeoutMVPInteractor,
        val analytics: RestaurantOpenTableAnalyticsAdapter,
        private val analyticsV2HelperWrapper: AnalyticsV2HelperWrapper,
        private val analyticsSessionDataWrapper: AnalyticsSessionDataWrapper,
        private val otDateFormatterWrapper: OtDateFormatterWrapper,
        private val userDetailManager: UserDetailManager,
        private val waitlistAnalyticsAdapter: OnlineWaitlistAnalyticsAdapter,
        private val restaurantMapper: RestaurantMapper,
        private val slotLockRepository: SlotLockRepository,
        private val resourceHelperWrapper: ResourceHelperWrapper,
        private val featureConfig: FeatureConfigManager,
        private val ticketingAnalyticsAdapter: TicketingAnalyticsAdapter,
        private val abTestsWrapper: ABTestsWrapper,
        private val currencyHelperWrapper: CurrencyHelperWrapper
) : DaggerPresenter<`RestaurantInfoContract$View`, RestaurantInfoFragmentMVPInteractor>(interactor, schedulerProvider, compositeDisposable, globalDtpState) {

    var restaurant: Restaurant? = null
    var fromAvailabilityAlertNotification : Boolean = false
    var isFavoriteRestaurant: Boolean = false
    var availabilityResult: AvailabilityResult? = null
    var bookingHelper: BookingHelper? = null
        private set
    var restaurantAvailability: RestaurantAvailability? = null
    var scarcityMessageDismissed: Boolean = false
    var userFeedback: FeedbackType? = null
    var modifiedByIntent: Boolean? = null
    private var refId: String? = null
    private var pendingFeedback : Completable? = null
    private var pendingFeedbackType: FeedbackType? = null
    /**
     * The request can be written only once: the first non-null value is kept, and every later
     * assignment, null included, is ignored. searchForTable therefore changes the date and party
     * size on the stored object instead of replacing it.
     */
    var availabilityRequest: AvailabilityRequest? = null
        set(value) {
            if (field == null && value != null) {
                field = value
            }
        }
    private var initialized = false
    private var trackedRestaurantView = false
    private var feedbackInitialized = false
    private var takeoutMenuPreview: ArrayList<TakeoutMenuDto>? = null
    private var takeoutSummary: TakeoutAvailabilitySummaryDto? = null

    /**
     * True only when the restaurant and its name are present and the name is non-empty; a null
     * restaurant or name yields false.
     */
    val hasTakeoutRequirements: Boolean get() = restaurant?.name?.isNotEmpty() ?: false

    /**
     * Offers calling in a takeout order only when the availability flags takeout but the fetched
     * result carries no takeout summary.
     */
    val isCallForTakeoutEnabled: Boolean
        get() = restaurantAvailability?.isTakeoutEnabled == true && availabilityResult?.takeoutSummary == null

    /**
     * Seeding lastGlobalState with the current state means a first onGlobalStateUpdate carrying
     * that same state does not notify the view.
     */
    init {
        lastGlobalState = dtpState.currentStateValue
    }

    /**
     * Runs its body once per presenter instance; later calls are ignored even with different
     * arguments, so state survives the view being rebuilt. A missing booking helper is replaced by
     * a new one backed by slotLockRepository.
     */
    fun init(restaurant: Restaurant?,
             availabilityRequest: AvailabilityRequest?,
             bookingHelper: BookingHelper?,
             refId: String?,
             trackedRestaurantView: Boolean,
             scarcityMessageDismissed: Boolean) {
        if (!initialized) {
            initialized = true
            this.restaurant = restaurant
            this.availabilityRequest = availabilityRequest
            this.bookingHelper = bookingHelper ?: BookingHelper(slotLockRepository)
            this.refId = refId
            this.trackedRestaurantView = trackedRestaurantView
            this.scarcityMessageDismissed = scarcityMessageDismissed
            restaurant?.let { analytics.setRestaurant(it) }
        }
    }

    override fun onViewAttached(view: `RestaurantInfoContract$View`) {

    }

    /**
     * Compares by equality against the last state seen and tells the view only on a real change,
     * passing the search time in milliseconds and the cover count.
     */
    override fun onGlobalStateUpdate(newState: GlobalState) {
        if (lastGlobalState != newState) {
            lastGlobalState = newState
            view?.onDateTimePartyChanged(newState.searchTime.time, newState.covers)
        }
    }

    /**
     * Clears pop flags near the requested time when the application disallows incented search for
     * this restaurant id; without a restaurant nothing happens.
     */
    fun checkSuppressPopSlots() {
        restaurant?.let {
            if (!OpenTableApplication.allowIncentedSearch(it.id)) {
                removePopFromSlots()
            }
        }
    }

    /**
     * With no request this yields an empty string, while the three getters below fall back to the
     * global date/time/party state.
     */
    val requestedDateTime: String get() = availabilityRequest?.dateTime ?: ""

    val requestedDateTimeObject: Date get() = availabilityRequest?.dateTimeValue ?: dtpState.currentStateValue.searchTime

    val requestedDateTimeValue: Long get() = availabilityRequest?.dateTimeValue?.time ?: dtpState.currentStateValue.searchTime.time

    val requestedPartySize: Int get() = availabilityRequest?.partySize ?: dtpState.currentStateValue.covers

    /**
     * Does nothing unless the fetched availability has a takeout summary. Items from the first
     * preview menu only are flattened into one list, each tagged with its group name, or an empty
     * name when the group has none.
     */
    fun initializeTakeout() {
        takeoutSummary = restaurantAvailability?.availability?.takeoutSummary
        takeoutSummary?.let {
            // If the preview list is not an ArrayList the safe cast yields null, which leaves the
            // item list empty and later makes startTakeoutMenu show the generic error.
            takeoutMenuPreview = restaurantAvailability?.takeoutMenuPreview as? ArrayList<TakeoutMenuDto>
            val takeoutMenuGroups = arrayListOf<TakeoutMenuItem>()
            takeoutMenuPreview?.firstOrNull()?.groups?.forEach { takeoutMenuGroupDto: TakeoutMenuGroupDto ->
                takeoutMenuGroupDto.items?.filter { takeoutMenuItemDto: TakeoutMenuItemDto? -> isValid(takeoutMenuItemDto) }?.let { list: List<TakeoutMenuItemDto>? -> takeoutMenuGroups.addAll(list!!.map { takeoutMenuItemDto: TakeoutMenuItemDto? -> TakeoutMenuItem.Item(takeoutMenuItemDto!!, takeoutMenuGroupDto.name ?: "") }) }
            }
            // These defaults stay in effect when the restaurant has no name or the summary has no
            // first available slot time.
            var callBtnText = 2131887483
            var dropDownText = 2131887781

            val firstAvailableTimeslot = restaurantAvailability?.availability?.takeoutSummary?.firstAvailableTimeslot
            val dateTime = firstAvailableTimeslot?.dateTime

            if (hasTakeoutRequirements && dateTime != null) {
                // The label is chosen by how far off the first slot is: 45 minutes ahead falls in
                // 0..60, three hours later today takes the isToday branch, and tomorrow takes the
                // last one; a slot already past today also lands on isToday because its minutes
                // are negative.
                val minutes = DateTimeUtils.minutesBetween(Date(), dateTime)
                val isToday = DateUtils.isToday(dateTime.time)
                callBtnText = 2131887481
                dropDownText = when {
                    minutes in 0..60 -> 2131887774
                    isToday -> 2131887771
                    else -> 2131887782
                }
            }

            view?.showTakeoutSection(dropDownText, dateTime, takeoutMenuGroups, callBtnText)
        }
    }

    fun initializeDelivery() {
        val deliveryPartners = restaurantAvailability?.deliveryPartners
        // Partners are shown only when the list is non-null and non-empty; otherwise the view is
        // left unchanged.
        if (!deliveryPartners.isNullOrEmpty()) {
            view?.showDeliveryPartners(deliveryPartners)
        }
    }

    /**
     * Returns without touching the view when there are no experience results.
     */
    fun initializeExperiences() {
        val inlineExperiences = restaurantAvailability
                ?.availability
                ?.experienceList
                ?.results
                ?: return

        val list = ArrayList<InlineExperienceItemDto>()
        inlineExperiences.forEach {  inlineExperienceDto ->
            val restAvail = restaurantAvailability ?: return@forEach
            // Each inline experience is paired with the offer of the same id; one with no matching
            // offer is left out of the list.
            restAvail.offers?.firstOrNull { it.id == inlineExperienceDto.experienceId }?.let { offer ->
                val availabilityList = inlineExperienceDto.firstAvailableDates?.map { ExperienceAvailability(it) }?.toCollection(java.util.ArrayList())

                inlineExperienceDto.experience = ExperienceItemDto(
                        availabilityList,
                        offer.description,
                        offer.experienceVersionId,
                        offer.id,
                        offer.pricePerCover,
                        with(restAvail) { ExperienceHost(
                                availabilityToken, city, country, null, id.toString(), line1,
                                null, name, neighborhoodId.toString(), neighborhoodName,
                                false, photoCount, postalCode, false, null, state
                        ) },
                        offer.name,
                        offer.type.toString()
                )

                list += inlineExperienceDto
            }
        }
        // The view is called even when no experience matched, in which case it receives an empty
        // list.
        view?.showInlineExperiences(list)
    }


    /**
     * Looks for an available slot at exactly the requested time, then for an alert whose window
     * contains that time, with both ends inclusive. The celebratory view appears only when both
     * the alert and the result exist; with a table but no matching alert nothing is shown.
     */
    fun checkAvailabilityAlertTable() {
        val dateTime = requestedDateTimeObject
        val table = availabilityResult?.availability?.timeSlots?.firstOrNull {
            it.isAtSameTime(TimeSlot(dateTime)) && it.available
        }

        if (table != null) {
            val availabilityAlert: AvailabilityAlertDto? = restaurantAvailability
                    ?.availabilityAlerts
                    ?.firstOrNull { dateTime >= it.startDateTime && dateTime <= it.endDateTime }

            safeLet(availabilityAlert, availabilityResult) { alert, result -> view?.showAvailabilityAlertCelebratory(alert, result) }
        } else {
            view?.showAvailabilityAlertMissedIt()
        }


    }

    /**
     * With online waitlist enabled, the waitlist flag is the result's isAcceptingRemoteParties via
     * the default argument; otherwise false forces the error message.
     */
    fun initializeWaitlistRow() {
        if(restaurantAvailability?.hasOnlineWaitlistEnabled() == true){
            updateWaitlistMessaging()
        } else {
            updateWaitlistMessaging(false)
        }
    }

    /**
     * Pushes the stored feedback to the view only the first time per presenter.
     */
    fun initializeFeedback() {
        if(!feedbackInitialized){
            feedbackInitialized = true
            view?.setPersonalizedFeedbackState(userFeedback)
        }

    }

    /**
     * A single tapped slot becomes standard booking arguments. Ticket details are used only when
     * ticketing is enabled and the result has details for the slot's ticket experience id; the
     * ticket sheet and its analytics then also need a booking helper, while non-ticket slots go
     * straight to confirmation.
     */
    fun onTimeSlotClicked(timeSlot: TimeSlot, data: RestaurantProfileBehaviorData?) {
        val slotSet = listOf(timeSlot)

        val attributes = restaurant?.tableAttributes
        val diningAreas = restaurant?.diningAreas
        val profileBehavior = data
        val arguments = buildStandardBookingArguments(slotSet, false, null, profileBehavior, attributes, diningAreas, restaurant?.defaultAreaId)

        val ticketDetails = availabilityResult?.getTicketDetails(timeSlot.ticketExperienceId)
                ?.takeIf { featureConfig.isTicketingEnabled }

        if (ticketDetails != null) {
            arguments.ticketDetails = ticketDetails
            arguments.isTicket = true
            arguments.availableSeats = restaurant?.tableAttributes
            bookingHelper?.let {
                view?.showTicketDetails(timeSlot, arguments, it)
                trackTicketedTimeSlotClicked(ticketDetails)
            }
        } else {
            view?.launchConfirmationWithDoubleTrouble(arguments)
        }
    }

    /**
     * A slot group always goes straight to confirmation, with no ticket lookup.
     */
    fun onTimeSlotGroupClicked(timeSlots: List<TimeSlot>, data: RestaurantProfileBehaviorData?) {
        val arguments = buildStandardBookingArguments(timeSlots,
                        false,
                        null,
                        data,
                        restaurant?.tableAttributes,
                        restaurant?.diningAreas,
                        restaurant?.defaultAreaId)
        view?.launchConfirmationWithDoubleTrouble(arguments)
    }

    /**
     * The sheet is built from the result's own ticketed slot, not from the passed details, which
     * supply only the price of their first ticket type for analytics; nothing happens when the
     * result has no ticketed slot.
     */
    fun ticketDetailsClicked(details: TicketDetails) {
        val firstTicketToAttend = availabilityResult?.ticketedTimeSlot
        firstTicketToAttend?.let { ticketedTimeSlot ->
            val ticketedDetails = availabilityResult?.getTicketDetails(ticketedTimeSlot.ticketExperienceId)
            val arguments = BookingArguments.buildTicketedArguments(ticketedDetails)
            bookingHelper?.let { view?.showTicketDetails(ticketedTimeSlot, arguments, it) }

            val price = details.ticketTypes?.firstOrNull()?.formattedPricePerCover
            restaurant?.let { restaurant ->
                ticketingAnalyticsAdapter.trackGetDetailsClicked(restaurant.id, price)
            }
        }
    }

    fun trackTicketedTimeSlotClicked(ticketDetails: TicketDetails?) {
        restaurant?.let {
            val price = ticketDetails?.ticketTypes?.getOrNull(0)?.formattedPricePerCover
            ticketingAnalyticsAdapter.trackTicketedTimeSlotClicked(it.id, price)
        }
    }

    /**
     * Party size comes from the request or is 0 when there is none, not the global party size;
     * behavior data and modifiedByIntent are added after the arguments are built.
     */
    fun buildStandardBookingArguments(timeSlots: List<TimeSlot>?, isTicket: Boolean, rewardData: DiningRewardData?,
                                      profileBehavior: RestaurantProfileBehaviorData?, seatingOptions: List<TableAttribute>?,
                                      diningAreas: List<DiningArea>?, defaultAreaId: String?)
            : BookingArguments {
        val arguments = BookingArguments.buildStandardArguments(
                timeSlots, availabilityRequest?.partySize ?: 0, isFavoriteRestaurant, isTicket, false,
                restaurantAvailability?.campaignId, rewardData, seatingOptions, diningAreas, defaultAreaId)
        arguments.behaviorData = profileBehavior
        arguments.modifiedByIntent = modifiedByIntent
        return arguments
    }

    /**
     * Returns null when the result has no waitlist; missing waiting parties become an empty list,
     * and party size falls back to 0.
     */
    fun buildWaitListArguments(): BookingArguments? {
        val waitlistResult = availabilityResult?.waitlist

        val onlineWaitlist = waitlistResult?.let {
            val waitingParties = waitlistResult.waitingParties ?: arrayListOf()
            BookingArguments.buildWaitlistArguments(waitingParties, availabilityRequest?.partySize ?: 0, waitlistResult.recentQuote)
        }

        return onlineWaitlist
    }

    /**
     * Button ids map to LIKED or DISLIKED and track the vote; any other id, null included, sends
     * RESET without tracking a vote.
     */
    fun submitFeedback(customData: Int?) {
        val feedbackType = when(customData){
            R.id.personalization_positive_button -> FeedbackType.LIKED.also { analytics.trackPersonalizationFeedbackVote(true) }
            R.id.personalization_negative_button -> FeedbackType.DISLIKED.also { analytics.trackPersonalizationFeedbackVote(false) }
            else -> FeedbackType.RESET
        }
        val correlationId = analyticsV2HelperWrapper.correlationId
        val deviceId = analyticsV2HelperWrapper.anonymousDeviceId

        feedbackSubmit(buildSubmitFeedbackData(feedbackType, correlationId, deviceId))
    }

    /**
     * Without a restaurant the id is an empty string; createdAt is the current time in ISO-8601 to
     * the second.
     */
    fun buildSubmitFeedbackData(feedbackType: FeedbackType?, correlationId: String?, deviceId: String?): RestaurantFeedbackDto {
        val restaurantId = restaurant?.id?.toString() ?: ""
        val createdAt = otDateFormatterWrapper.getIso8601FormatToSeconds(Date())
        return RestaurantFeedbackDto(feedbackType, restaurantId, correlationId, deviceId, createdAt)
    }

    /**
     * Counts distinct ticket experiences among ticket slots, ignoring id 0: ticket slots with ids
     * 5, 5, 7 and 0 give 2. It is 0 when there is no result or no slots.
     */
    fun getNumberOfTicketedEvents() : Int {
        return availabilityResult?.availability?.timeSlots?.filter { it.isTicket
                && it.ticketExperienceId != 0 }
                ?.distinctBy { it.ticketExperienceId }
                ?.size ?: 0
    }

    /**
     * RESET and null both map to null, leaving the feedback buttons unselected.
     */
    fun getFeedbackState(type: FeedbackType?): Boolean? {
        return when(type){
            FeedbackType.LIKED -> true
            FeedbackType.DISLIKED -> false
            else -> null
        }
    }

    /**
     * Both lifecycle hooks only forward to the booking helper and do nothing before init has
     * created it.
     */
    fun onStop(activity: FragmentActivity?) {
        bookingHelper?.onActivityStop(activity)
    }

    fun onCreate(activity: AppCompatActivity?) {
        bookingHelper?.onActivityCreated(activity)
    }

    fun trackViewFullWaitlist(restAnalyticsData: RestaurantOpenTableAnalyticsAdapter.RestaurantViewAnalyticsData) {
        waitlistAnalyticsAdapter.viewFullWaitlist(restAnalyticsData)
    }

    fun trackViewNextAvailable() {
        restaurant?.let { analytics.tapShowNextAvailable(it.id) }
    }

    /**
     * Records waitlist-flow analytics only for a known restaurant when the online-waitlist feature
     * is on and this restaurant has it enabled. The reservation-slot flag is recorded only once a
     * result exists, and the waitlist-slot flag uses the caller's hasTables.
     */
    fun recordWaitlistAnalytics(hasTables: Boolean) {
        restaurant?.let {
            val waitlist = restaurantAvailability

            // Real-time Waitlist Flow
            if (featureConfig.isOnlineWaitListEnabled
                    && restaurantAvailability?.hasOnlineWaitlistEnabled() == true) {

                val restaurantId = restaurant!!.id.toLong()

                availabilityResult?.let {
                    analyticsSessionDataWrapper.updateWaitlistFlow(
                            restaurantId,
                            WaitlistFlowAnalyticsData.Property.RESERVATION_SLOT_DISPLAYED,
                            availabilityResult!!.hasValidTimeSlot())
                }

                if (waitlist != null) {
                    analyticsSessionDataWrapper.updateWaitlistFlow(
                            restaurantId,
                            WaitlistFlowAnalyticsData.Property.WAITLIST_SLOT_DISPLAYED,
                            hasTables)
                }

            }
        }
    }

    /**
     * Does nothing without a stored request. The date follows a precedence: an explicit date wins,
     * an existing request date is kept, and only a missing one takes the global search time; the
     * party size is overwritten only when given.
     */
    fun searchForTable(date: Date? = null, partySize: Int? = null) {
        val request = availabilityRequest ?: return

        when {
            date != null -> request.dateTimeValue = date
            request.dateTimeValue == null -> request.dateTimeValue = dtpState.currentStateValue.searchTime
            else -> {
            }
        }

        if (partySize != null) {
            request.partySize = partySize
        }

        // The view enters progress mode and drops the scarcity message before the fetch, so both
        // reflect the new search whatever its outcome.
        view?.setTableSearchProgressMode()
        view?.dismissScarcityMessage(false)

        // The subscription is added to the shared disposable so it is dropped with the presenter
        // instead of calling into a gone view.
        val disposable = interactor?.fetchFullAvailability(request)
                ?.compose(schedulerProvider.ioToMainSingleScheduler())
                ?.subscribe({ result -> handleSuccessResponse(result) }, { e -> handleErrorResponse(e) })
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * A search location is set only when both coordinates are non-zero, and a missing restaurant
     * counts as 0.0. The similar search launches only when the price band parses as an integer:
     * "2" yields filters for band 2, while null or non-numeric text launches nothing.
     */
    fun seeSimilarClicked() {
        val latitude = restaurant?.latitude ?: 0.0
        val longitude = restaurant?.longitude ?: 0.0
        val query = PersonalizerQuery()
        if (latitude != 0.0 && longitude != 0.0) {
            query.searchLocation = ParcelableBaseLocation(latitude, longitude, null)
        }
        val priceValue = restaurantAvailability?.priceBand?.band?.toIntOrNull()
        val priceBands = priceValue?.let { SelectedFilters.createFromPriceBandIds(it) }
        priceBands?.let { view?.launchSearchForSimilar(query, priceBands) }
    }

    fun showRecommendations() {
        // Falls back to a fixed attribution when the booking helper has none.
        val attribution = bookingHelper?.attribution ?: Attribution("123", null, null)
        view?.showRecommendations(attribution)
    }

    /**
     * A missing alert or end time hides the section. Otherwise it is shown only when the
     * restaurant is eligible and the end time has not passed; an expired alert is neither shown
     * nor hidden.
     */
    fun showAvailabilityAlert(availabilityAlert: AvailabilityAlertDto?) {
        if (availabilityAlert == null || availabilityAlert.endDateTime == null) {
            hideAvailabilityAlert()
            return
        }

        if (isEligibleForAvailabilityAlerts && availabilityAlert.endDateTime!! >= Date()) {
            view?.showAvailabilityAlert(availabilityAlert)
        }
    }

    fun hideAvailabilityAlert() {
        view?.hideAvailabilityAlertSection()
    }

    /**
     * Builds the pending submission only when none is pending and data is given, so a second
     * submit while one waits is dropped. When logged out the pending Completable is kept, and a
     * later call with no data after login sends it.
     */
    fun feedbackSubmit(data: RestaurantFeedbackDto? = null) {
        if (pendingFeedback == null && data != null) {
            pendingFeedbackType = data.type
            pendingFeedback = interactor?.submitFeedback(data)
                    ?.compose(schedulerProvider.ioToMainCompletableScheduler())
        }

        if (userDetailManager.user.isLoggedIn) {
            if (userFeedback == null) {
                // Animates only for the first feedback, while none has been stored yet.
                view?.animatePersonalizedFeedbackSection()
            }

            // The type is copied before subscribing so the success callback stores the
            // submission's type even if a newer type is recorded meanwhile.
            val feedbackType = pendingFeedbackType
            pendingFeedback?.let { feeds ->
                val disposable = feeds.subscribe( {
                    // On success this stores the type of the submission that the pending
                    // Completable was built from, even when this call carries no data.
                    userFeedback = feedbackType
                    restaurantAvailability?.userFeedback = userFeedback
                }, { e -> Timber.e(e) })

                compositeDisposable.add(disposable)
            }

            // Clearing right after subscribing stops a later call from subscribing again and
            // sending the same feedback twice.
            pendingFeedback = null
        } else {
            view?.showLoginForFeedback()
        }
    }

    fun trackRestaurantViewed(data: RestaurantOpenTableAnalyticsAdapter.RestaurantViewAnalyticsData) {
        // Tracks once per presenter, and only after a result has arrived; the flag can also arrive
        // already set through init.
        if (!trackedRestaurantView && availabilityResult != null) {
            analytics.setRestaurant(data)
            trackedRestaurantView = true
        }
    }

    /**
     * Drops a submission not yet sent and returns the feedback controls to their neutral look.
     */
    fun feedbackReset() {
        pendingFeedback = null
        view?.resetFeedbackButtons()
        view?.resetPersonalizationMessageSwitcher()
    }

    /**
     * The default argument is evaluated at call time from the current result. Messaging needs
     * online waitlist enabled plus either being within the cutoff or waitlist-only; the party
     * count falls back to the global covers when the result gives no size.
     */
    fun updateWaitlistMessaging(invokeShowWaitlist: Boolean = availabilityResult?.waitlist?.isAcceptingRemoteParties == true) {
        if(!invokeShowWaitlist) {
            view?.showWaitlistErrorMessage()
        } else {
            restaurantAvailability?.let {
                if (it.hasOnlineWaitlistEnabled() && (it.withinWaitlistCutoff() || it.isWaitlistOnly)) {
                    if (availabilityResult?.hasWaitlistParties() == true){
                        view?.updateWaitlistMessagingForWaitingParties(
                                availabilityResult?.waitingPartiesSize
                                        ?: dtpState.currentStateValue.covers)
                    } else {
                        view?.updateWaitlistMessagingForEmptyList()
                    }
                }
            }
        }
    }

    /**
     * Stores the result and also writes it into the restaurant availability, so code reading
     * restaurantAvailability.availability sees the new result; stale slot locks are cleared first.
     */
    fun handleSuccessResponse(response: AvailabilityResult?) {
        availabilityResult = response
        restaurantAvailability?.availability = availabilityResult
        bookingHelper?.clearSlotLocks(null)

        // We don't have any valid times to show, let's see what is going on
        if ((availabilityResult == null || !availabilityResult!!.hasValidTimeSlot()) &&
                restaurantAvailability?.isWaitlistOnly != true) {
            val message = BookingHelper.resolveErrorMessage(availabilityResult, restaurant)
            view?.updateAvailabilitiesError(message)
            showRecommendations()
            return
        }

        // Date messages are mapped onto the restaurant before updateAvailabilities, which reads
        // them back from the restaurant.
        restaurant?.let {
            val dateMessages = availabilityResult?.availability?.dateMessages
            val calendarMessages = restaurantMapper.mapDateMessages(dateMessages, availabilityResult?.dateTime)
            it.customDayMessages = calendarMessages
        }

        view?.updateAvailabilities(availabilityResult?.dateTime,
                restaurant?.customDayMessages)

        showRecommendations()
    }

    /**
     * Timeouts and network errors share the timeout message; every other error gets the generic
     * one, and recommendations are shown either way.
     */
    fun handleErrorResponse(e: Throwable) {
        Timber.d(e.toString(), e.message)
        val msg = when (e) {
            is TimeoutError,
            is NetworkError -> resourceHelperWrapper.getString(R.string.network_timeout_error)
            else -> resourceHelperWrapper.getString(R.string.network_unknown_error)
        }
        view?.updateAvailabilitiesError(msg)
        showRecommendations()
    }

    fun checkAvailabilityForTicket() {
        // Without a result or ticket the ticket views are hidden.
        if (availabilityResult != null && availabilityResult!!.hasTicket()) {
            val numberOfTicketedEvents = getNumberOfTicketedEvents()
            view?.setTicketDetailViews(numberOfTicketedEvents)
            ticketingAnalyticsAdapter.trackTicketingBlurbOnRestProfile(numberOfTicketedEvents)
        } else {
            view?.hideTicketDetailViews()
        }
    }

    /**
     * Clears pop on slots in the half-open window from 30 minutes before to 30 minutes after the
     * result time: for 19:00 that covers 18:30 up to but not including 19:30. The main and the
     * suggested slots are changed in place.
     */
    fun removePopFromSlots() {
        val availabilityResult = availabilityResult ?: return
        val dateTime = availabilityResult.dateTime ?: return
        val windowBefore = dateTime.time - TimeUnit.MINUTES.toMillis(30L)
        val windowAfter = dateTime.time + TimeUnit.MINUTES.toMillis(30L)

        availabilityResult.availability?.timeSlots?.forEach { timeSlot: TimeSlot ->
            if ((windowBefore until windowAfter).contains(timeSlot.dateTime?.time ?: -1)) {
                timeSlot.pop = false
            }
        }

        availabilityResult.suggestedAvailability?.forEach { availabilitySlots: AvailabilitySlots ->
            availabilitySlots.timeSlots?.forEach { timeSlot: TimeSlot ->
                if ((windowBefore until windowAfter).contains(timeSlot.dateTime?.time ?: -1)) {
                    timeSlot.pop = false
                }
            }
        }
    }

    /**
     * The override flag is refreshed from feature config before the helper resumes, so resume
     * logic sees the current setting.
     */
    fun onResume() {
        bookingHelper?.allowOverrides = featureConfig.shouldAllowOverrides()
        bookingHelper?.onResume()
    }

    fun initLitePersuasionMessage() {
        view?.showPeopleViewingPersuasionMsg(restaurant?.bookingStatistics)
    }

    fun checkIfRestaurantIsBookable() {
        // A missing restaurant counts as unbookable; the helper's restaurant reference id may be
        // null.
        val isBookable = restaurant?.isBookable(bookingHelper?.attribution?.restRefId) ?: false
        if (isBookable) {
            view?.setBookableRestaurantUi()
        } else {
            view?.setUnbookableRestaurantUi()
        }
    }

    fun onDeliveryPartnerClicked(partner: DeliveryPartner) {
        view?.showDeliveryPartnerDialog(partner)
        analytics.trackDeliveryPartnerClicked(partner)
    }

    /**
     * Checks run in order: login, then app notifications, then the reservation push setting. Each
     * failed step shows its own prompt, and each notification dialog opens the matching settings
     * screen.
     */
    fun onSetAlertClicked() {
        view?.let {
            if (userDetailManager.user.isLoggedIn) {
                if (it.areAppNotificationsEnabled) {
                    if (userDetailManager.user.pushNotificationSettings?.reservationNotificationSetting == true) {
                        it.showCreateAvailabilityAlert()
                    } else {
                        it.showEnableNotificationsDialog { view?.launchNotificationSettings() }
                    }
                } else {
                    it.showEnableNotificationsDialog { view?.launchSystemNotificationSettings() }
                }
            } else {
                it.showLoginForAvailabilityAlerts()
            }
        }
    }

    fun onSuccessfulLogin() {
        // Card verification starts only if the user really is logged in after the login flow.
        if (userDetailManager.user.isLoggedIn) view?.startCardVerification()
    }

    /**
     * Only Item entries open the menu; other kinds of entry are ignored and not tracked.
     */
    fun onTakeoutItemClicked(selectedTakeoutItem: TakeoutMenuItem) {
        (selectedTakeoutItem as? TakeoutMenuItem.Item)?.let {
            startTakeoutMenu(selectedTakeoutItem.takeoutMenuItem)
            analytics.trackTapTakeoutMenuItem("Profile")
        }
    }

    fun onTakeoutCtaClicked() {
        startTakeoutMenu()
        analytics.trackClickStartTakeoutOrder()
    }

    /**
     * Requires a non-empty name and address plus a menu preview, which only initializeTakeout
     * sets, so that must run first; otherwise the generic error is shown.
     */
    fun startTakeoutMenu(selectedTakeoutMenuItem: TakeoutMenuItemDto? = null) {
        if (hasTakeoutRequirements && restaurant != null
                && restaurant?.name?.isNotEmpty() == true
                && restaurant?.address?.isNotEmpty() == true
                && takeoutMenuPreview != null) {
            safeLet(restaurant, takeoutMenuPreview) { restaurant, takeoutMenuPreview ->
                view?.startTakeoutMenu(restaurant, takeoutMenuPreview, takeoutSummary, selectedTakeoutMenuItem, this.restaurant?.availabilityToken)
            }
        } else {
            view?.showGenericError()
        }
    }

    /**
     * False when a resource flag hides alerts, when there is no restaurant, or when it uses
     * priority seating; otherwise it follows bookability for the helper's reference id.
     */
    val isEligibleForAvailabilityAlerts: Boolean get() {
        if (resourceHelperWrapper.getBoolean(R.bool.restProfile_AlertHidden)) return false
        val restaurant = restaurant ?: return false
        if (restaurant.usesPrioritySeating()){
            return false
        }
        return restaurant.isBookable(bookingHelper?.attribution?.restRefId)
    }

    /** The diner wants to change the alert set for this restaurant: the alert screen opens again. */
    fun onModifyAvailabilityAlertClicked(availabilityAlert: AvailabilityAlertDto) {
        view?.showCreateAvailabilityAlert()
    }

    fun onDirectOrderOnlineClicked() {
        // A missing URL counts as empty, so nothing opens and no order is tracked.
        val orderUrl = restaurantAvailability?.directDelivery?.orderUrl ?: ""
        if(orderUrl.isNotEmpty()) {
            view?.startDirectOrder(orderUrl)
            analytics.trackDirectOnlineOrder(restaurantAvailability?.directDelivery?.partner)
        }
    }

    fun orderOnlineLaunched() {
        val partner = restaurantAvailability?.directDelivery?.partner
        // Tracks the launch with the direct delivery partner, which may be null.
        analytics.trackDirectOnlineOrderLaunched(partner)
    }

    /**
     * This and onCallToOrderClicked start the same call and differ only in the analytics event
     * they record.
     */
    fun onCallForTakeoutClicked() {
        view?.startCallRestaurant()
        analytics.callClickedForTakeout()
    }

    fun onCallToOrderClicked() {
        view?.startCallRestaurant()
        analytics.callClickToOrder()
    }

    fun onExperienceClicked(experience: ExperienceItemDto) {
        // The restaurant source is null when no restaurant is loaded.
        view?.startExperienceDetail(experience, restaurant?.restaurantSource)
    }
}
