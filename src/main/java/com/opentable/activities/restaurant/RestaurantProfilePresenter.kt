/*
 * Presents one restaurant's profile screen. It starts from the party size and time held in the
 * global search state, lets the launch arguments and an optional PersonalizerQuery override them,
 * then fetches the restaurant's availability off the main thread and pushes the result to the
 * view. The init(...) call must come first: it fixes the restaurant id and starts the takeout cart
 * and availability alert subscriptions. Those subscriptions keep the cart bar and alert banner in
 * step with the restaurant stored by onRestaurantLoadSuccess. The global state is cached at
 * construction and the cache is purged on destroy if nothing changed.
 */
package com.opentable.activities.restaurant

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.opentable.R
import com.opentable.activities.restaurant.info.RestaurantProfileMVPInteractor
import com.opentable.activities.restaurant.info.availabilityalerts.AvailabilityAlertInteractor
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.analytics.models.RestaurantSource
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.Promotion
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilitySlots
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest
import com.opentable.models.User
import com.opentable.event.UserFavoritesEvent
import com.opentable.global.GlobalDTPState
import com.opentable.global.GlobalState
import com.opentable.helpers.ABTestsWrapper
import com.opentable.helpers.CurrencyHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.models.UserFavorites
import com.opentable.mvp.DaggerPresenter
import com.opentable.takeout.TakeoutInteractor
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.buildTakeoutOrderTotalRequest
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.SearchUtil
import com.opentable.utils.safeLet
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor arguments are copied into fields below. The interactor and schedulerProvider
 * also go to the base presenter, which supplies the interactor, schedulerProvider, view and
 * compositeDisposable members used throughout.
 */
class RestaurantProfilePresenter(
    globalDtpState: GlobalDTPState,
    featureConfigManager: FeatureConfigManager,
    userDetailManager: UserDetailManager,
    resourceHelperWrapper: ResourceHelperWrapper,
    analytics: RestaurantOpenTableAnalyticsAdapter,
    sharedPreferences: SharedPreferences,
    takeoutInteractor: TakeoutInteractor,
    availabilityAlertInteractor: AvailabilityAlertInteractor,
    abTestsWrapper: ABTestsWrapper,
    restaurantMapper: RestaurantMapper,
    interactor: RestaurantProfileMVPInteractor,
    schedulerProvider: SchedulerProvider,
) :
    DaggerPresenter<RestaurantProfileView, RestaurantProfileMVPInteractor>(
        interactor,
        schedulerProvider,
    ) {

    private val globalDtpState: GlobalDTPState = globalDtpState
    private val featureConfigManager: FeatureConfigManager = featureConfigManager
    private val userDetailManager: UserDetailManager = userDetailManager
    internal val resourceHelperWrapper: ResourceHelperWrapper = resourceHelperWrapper
    private val analytics: RestaurantOpenTableAnalyticsAdapter = analytics
    private val sharedPreferences: SharedPreferences = sharedPreferences
    private val takeoutInteractor: TakeoutInteractor = takeoutInteractor
    private val availabilityAlertInteractor: AvailabilityAlertInteractor = availabilityAlertInteractor
    private val abTestsWrapper: ABTestsWrapper = abTestsWrapper
    val restaurantMapper: RestaurantMapper = restaurantMapper

    /**
     * Only init(...) sets this, and only with a non-null value. While it is non-null,
     * shouldShowTicket returns false.
     */
    var diningRewardData: DiningRewardData? = null
        private set

    /**
     * Filled by onRestaurantLoadSuccess through a safe cast, so a preview list that is not an
     * ArrayList leaves this null and onViewCartClicked then does nothing.
     */
    internal var takeoutMenuPreview: ArrayList<TakeoutMenuDto>? = null
    /**
     * onViewCartClicked needs both this and restaurantAvailability before it opens the cart.
     */
    private var takeoutSummaryAvailability: TakeoutAvailabilitySummaryDto? = null

    /**
     * A snapshot taken once at construction. It seeds partySize and searchTime, and
     * onPresenterDestroy compares the live state with it.
     */
    private val initialState: GlobalState = globalDtpState.getCurrentStateValue()
    /**
     * Overwritten by a partySizeArg above -1 in init(...), and then by the covers of any
     * PersonalizerQuery.
     */
    var partySize = initialState.getCovers()
        private set
    var searchTime = initialState.getSearchTime()
        private set
    /**
     * -1 means not yet known. init(...) only accepts ids above -1, and each successful load
     * replaces this with the id from the response.
     */
    var restaurantId = -1
        private set
    var searchIndex = -1
        private set
    var searchPage = -1
        private set

    var initFavoriteInPrepareMenu = false
    /**
     * toggleFavorite reads this to choose between adding and deleting, but does not change it.
     */
    var isFavorite = false
    var loggedInBeforeTogglingFavorite = false
    /**
     * Set only by init(...). When true, the restaurantSource is forced to DEEPLINK in init(...)
     * and again after every successful load.
     */
    var fromDeepLink = false
        private set(value) {
            field = value
        }
    private var fromAvailabilityAlertNotification = false
    /**
     * Atomic getAndSet in shouldLoadAvailabilityAlert makes the alert load fire at most once for
     * this presenter.
     */
    private var hasLoadedAvailabilityAlertNotification = AtomicBoolean(false)
    var startUpTab = -1
        private set
    var usesPromotedOfferFilter = false
        private set
    var hasLoadedFullRestaurant = false
        private set
    var isIncentedSearch = false
        private set
    var modifiedByIntent = false
        private set

    var restaurantName: String? = null
        private set
    var refId: String? = null
        private set
    /**
     * Goes into the default RestaurantRequest built by loadRestaurant.
     */
    var availabilityToken: String? = null
    var restref: String? = null
        private set
    var restRefUrl: String? = null
        private set
    var restaurantAvailability: RestaurantAvailability? = null
    var promo: Promotion? = null
        private set

    /** The diner as now signed in, so a sign-in from this screen is seen at once. */
    val user: User
        get() = userDetailManager.getUser()
    private var behaviorData: RestaurantProfileBehaviorData = RestaurantProfileBehaviorData()
    var availabilityAlert: AvailabilityAlertDto? = null

    /**
     * Each derived field keeps its current value when the query or that property is null. For
     * example, covers 4 with a null dateTime sets partySize to 4 and leaves searchTime alone.
     * modifiedByIntent takes the inverse of the query's flag.
     */
    var personalizerQuery: PersonalizerQuery? = null
        set(personalizerQuery) {
            modifiedByIntent = personalizerQuery?.modifiedByIntent?.not() ?: modifiedByIntent
            partySize = personalizerQuery?.covers ?: partySize
            searchTime = personalizerQuery?.dateTime ?: searchTime
            field = personalizerQuery
        }

    companion object {
        const val SHAREDPREFS_KEY_VIEWED_TIMESLOT = "viewed timeslot"
    }

    /**
     * Paired with onPresenterDestroy, which purges this cache if the global state is still equal
     * to initialState.
     */
    init {
        // store current state as original to judge if state has changed for later
        globalDtpState.cacheCurrentState()
    }

    /**
     * Returns true once when the screen was opened from an alert notification; every later call
     * returns false.
     */
    fun shouldLoadAvailabilityAlert(): Boolean {
        return fromAvailabilityAlertNotification && !hasLoadedAvailabilityAlertNotification.getAndSet(true)
    }

    /**
     * Null arguments, and numeric ones of -1 or below, leave the current values alone. Call this
     * once per presenter: each call adds two more subscriptions.
     */
    fun init(
        restaurantIdArg: Int?,
        partySizeArg: Int?,
        searchTime: Date?,
        query: PersonalizerQuery?,
        restaurantName: String?,
        refId: String?,
        restref: String?,
        restRefUrl: String?,
        fromDeepLink: Boolean,
        isIncentedSearch: Boolean,
        usesPromotedOfferFilter: Boolean,
        searchIndexArg: Int?,
        searchPageArg: Int?,
        promo: Promotion?,
        diningRewardData: DiningRewardData?,
        restaurantAvailability: RestaurantAvailability?,
        startUpTab: Int,
        fromAvailabilityAlertNotification: Boolean,
    ) {
        if (restaurantIdArg != null && restaurantIdArg > -1) {
            this.restaurantId = restaurantIdArg
        }

        if (partySizeArg != null && partySizeArg > -1) {
            this.partySize = partySizeArg
        }

        if (searchTime != null) {
            this.searchTime = searchTime
        }

        // The query is applied after partySizeArg and searchTime, so its values win. With
        // partySizeArg 2 and query covers 4, partySize ends at 4.
        this.personalizerQuery = query

        if (restaurantName != null) {
            this.restaurantName = restaurantName
        }

        if (refId != null) {
            this.refId = refId
        }

        if (restref != null) {
            this.restref = restref
        }

        if (restRefUrl != null) {
            this.restRefUrl = restRefUrl
        }

        this.fromDeepLink = fromDeepLink
        this.fromAvailabilityAlertNotification = fromAvailabilityAlertNotification
        this.isIncentedSearch = isIncentedSearch
        this.usesPromotedOfferFilter = usesPromotedOfferFilter

        if (searchIndexArg != null && searchIndexArg > -1) {
            searchIndex = searchIndexArg
        }
        if (searchPageArg != null && searchPageArg > -1) {
            searchPage = searchPageArg
        }

        if (promo != null) {
            this.promo = promo
        }

        if (diningRewardData != null) {
            this.diningRewardData = diningRewardData
        }

        if (restaurantAvailability != null) {
            this.restaurantAvailability = restaurantAvailability
        }

        this.startUpTab = startUpTab

        initialized = true
        // If no availability was passed in, this does nothing; onRestaurantLoadSuccess applies
        // DEEPLINK again after a load.
        if (fromDeepLink) {
            this.restaurantAvailability?.restaurantSource = RestaurantSource.DEEPLINK
        }
        // Subscribing here, after restaurantId is set, lets the cart handler match events against
        // the right id.
        subscribeToAvailabilityAlertEvents()
        subscribeToCartEvents()
    }

    /**
     * Its initializer runs during construction, before any method can call init(...), although it
     * is declared later in the file.
     */
    var initialized = false
        private set(value) {
            field = value
        }

    /**
     * Relies on GlobalState equality. Any change to covers or time made while on this screen keeps
     * the cached state alive.
     */
    override fun onPresenterDestroy() {
        super.onPresenterDestroy()
        // if nothing changed, drop the cached state
        val globalState = globalDtpState.getCurrentStateValue()
        if (initialState == globalState) {
            globalDtpState.purgeCachedState()
        }
    }

    override fun onViewAttached(view: RestaurantProfileView) {
    }

    /**
     * Only raises the flag; unlike init(...), it starts no subscriptions.
     */
    fun init() {
        if (!initialized) {
            initialized = true
        }
    }

    fun onStop() {
        analytics.flushAdapter()
    }

    /**
     * With no request given, one is built from the current id, time formatted to minutes, party
     * size and flags. The result arrives on the main thread. If the interactor is null, nothing is
     * loaded.
     */
    fun loadRestaurant(request: RestaurantRequest? = null) {

        val reqBody = request ?: RestaurantRequest(
            restaurantId,
            OtDateFormatter.getIso8601FormatToMinutes(searchTime),
            partySize,
            isIncentedSearch,
            "123",
            shouldShowTicket(),
            true,
            FeatureConfigManager.get().isTableCategoriesEnabled,
            restref,
            availabilityToken
        )
        interactor?.let {

            it.loadRestaurant(reqBody)
                .compose(schedulerProvider.ioToMainSingleScheduler())
                .subscribe({ ra ->
                    this@RestaurantProfilePresenter.onRestaurantLoadSuccess(ra)
                }, { e ->
                    this@RestaurantProfilePresenter.onRestaurantLoadError(e)
                }).addTo(compositeDisposable)
        }
    }

    /**
     * The previous restaurantSource is read before the field is replaced, so the source set from
     * the launch arguments survives the reload.
     */
    fun onRestaurantLoadSuccess(restaurantAvailability: RestaurantAvailability?) {
        val restaurantSource = this.restaurantAvailability?.restaurantSource
        this.restaurantAvailability = restaurantAvailability


        restaurantAvailability?.let {
            restaurantName = it.name
            restaurantId = it.id
            val availability = it.availability
            // `it` is now the same object as this.restaurantAvailability, so this swaps its time
            // slot list for a mutable copy.
            this.restaurantAvailability?.availability?.availability?.timeSlots =
                availability?.timeSlots?.toMutableList()

            // The suggested slots are likewise replaced with a LinkedList copy.
            availability?.suggestedAvailability?.let {
                val list = LinkedList<AvailabilitySlots>()
                list.addAll(it)
                this.restaurantAvailability?.availability?.suggestedAvailability = list
            }
            takeoutSummaryAvailability = it.availability?.takeoutSummary
            takeoutMenuPreview = it.takeoutMenuPreview as? ArrayList<TakeoutMenuDto>
        }
        // Keeps alerts whose end is now or later, dropping those with no end, and takes the one
        // with the earliest start; a null start sorts first. Alerts ending yesterday and tomorrow
        // yield tomorrow's.
        availabilityAlert = restaurantAvailability?.availabilityAlerts?.filter {
            it.endDateTime?.let { endDateTime ->
                endDateTime >= Date()
            } ?: false
        }?.sortedBy {
            it.startDateTime
        }?.firstOrNull()
        // A null response skips every view update, yet hasLoadedFullRestaurant still becomes true
        // below.
        this.restaurantAvailability?.let { ra ->
            ra.restaurantSource = restaurantSource
            view?.initializeSafetyPrecautionsDialog()
            view?.initializeRestaurantHelp()

            if (fromDeepLink) {
                ra.restaurantSource = RestaurantSource.DEEPLINK
            }

            // Runs before setRestaurant so the view sees the adjusted searchTime.
            adjustSearchTime()

            // Grocery stores get an alert instead of the profile, but the order total below is
            // still computed.
            if (ra.isGroceryStore) {
                view?.showGroceryNotSupportedAlert()
            } else {
                view?.setRestaurant(ra)
            }
            computeOrderTotal()
        }
        hasLoadedFullRestaurant = true
    }

    fun adjustSearchTime() {
        // waitlist-only restaurants search from the first legal time
        restaurantAvailability?.let {
            if (it.isWaitlistOnly) {
                searchTime = SearchUtil.getFirstLegalTime()
            }
        }
    }

    /**
     * Network and timeout errors get the connection message; every other error gets the generic
     * loading message. The null check covers getString returning no text.
     */
    fun onRestaurantLoadError(e: Throwable) {
        Timber.e(e)
        var errorMessage: String? = resourceHelperWrapper.getString(R.string.errorLoadingData)
        if (e is NetworkError || e is TimeoutError) {
            errorMessage = resourceHelperWrapper.getString(R.string.internet_connection)
        }

        if (errorMessage != null) {
            view?.showErrorMessage(errorMessage)
        }
    }

    fun shouldShowTicket(): Boolean {
        // Ticketing needs the feature flag and no dining reward data.
        return featureConfigManager.isTicketingEnabled && diningRewardData == null
    }

    /**
     * Tab 1 is the menu and tab 2 the reviews, matching shouldShowTab; other positions are not
     * tracked. Nothing happens before availability is loaded.
     */
    fun onTabSelected(position: Int, cards: String?) {
        restaurantAvailability?.let {
            val restaurant = restaurantMapper.restaurantFrom(it)
            when (position) {
                1 -> analytics.setMenuTabViewed(restaurant, cards)
                2 -> analytics.setReviewsTabViewed(restaurantAvailability!!)
            }
        }
    }

    fun trackRestaurantHelp(action: String) {
        analytics.trackRestaurantHelp(action)
    }

    fun showRestaurantHelpFooter(): Boolean {
        return featureConfigManager.isRestaurantCOVID19HelpEnabled
    }

    /**
     * Needs both an unseen flag and at least one safety feature. This class never writes the
     * preference key read below.
     */
    fun showSafetyPrecautionsDialog(): Boolean {
        return hasNotSeenSafetyPrecautionsDialog()
                && !restaurantAvailability?.safetyFeatures.isNullOrEmpty()
    }

    fun onShowSafetyPrecautionsCtaClicked() {
        trackSafetyPrecautions("Viewed Safety Precautions")
        view?.scrollToSafetyPrecautions()
    }

    fun onShowSafetyPrecautionsDialogDismissed() {
        trackSafetyPrecautions("Dismissed")
    }

    fun trackSafetyPrecautions(action: String) {
        analytics.trackSafetyPrecautions(action)
    }

    fun hasNotSeenSafetyPrecautionsDialog(): Boolean {
        return !sharedPreferences.getBoolean("RestaurantSafetyPrecautionsDialogViewed", false)
    }

    /**
     * The preference is written right after the dialog is shown, so the dialog appears at most
     * once; apply() stores it asynchronously.
     */
    fun handleStreetViewResult() {
        if (!sharedPreferences.getBoolean("streetViewDialogSeen", false)) {
            view?.showStreetViewDialog()
            sharedPreferences.edit().putBoolean("streetViewDialogSeen", true).apply()
        }
    }

    /**
     * Returns false for signed-out users and changes nothing. Otherwise it returns true once an
     * add or delete has been issued, whatever its outcome.
     */
    fun toggleFavorite(): Boolean {
        if (!user.isLoggedIn()) {
            return false
        }

        val favs = UserFavorites.getInstance()
        if (!isFavorite) {
            analytics.trackSavedRestaurant()
            favs.addFavorite(restaurantAvailability)
        } else {
            favs.deleteFavorite(restaurantAvailability)
        }

        return true
    }

    fun updateFavoriteFlag() {
        if (user.isLoggedIn()) {
            UserFavorites.getInstance().loadFavorites()
        }
    }

    fun restaurantShared() {
        analytics.shareRestaurant(restaurantId)
    }

    fun restaurantHelpViewed() {
        analytics.trackRestaurantHelpImpression()
    }

    fun restaurantHelpAction(action: String) {
        analytics.trackRestaurantHelp(action)
    }

    /**
     * Connection failures always show the internet message. Other failures show the push
     * notification error when adding a notification, with an extra view callback, or the generic
     * network error otherwise.
     */
    @SuppressLint("DefaultLocale")
    fun handleFavoritesError(favoritesError: VolleyError, changeType: UserFavoritesEvent.ChangeType) {
        val errorMessage: String

        if (favoritesError !is NetworkError && favoritesError !is TimeoutError) {
            if (changeType == UserFavoritesEvent.ChangeType.ADD_NOTIFICATION) {
                view?.handleAddNotificationError()
                errorMessage = resourceHelperWrapper.getString(R.string.pushNotificationError)
            } else {
                errorMessage = resourceHelperWrapper.getString(R.string.unknownNetworkError)
            }
        } else {
            errorMessage = resourceHelperWrapper.getString(R.string.internet_connection)
        }

        view?.showErrorToast(errorMessage, changeType)
    }

    /**
     * A fully loaded restaurant is shown directly. Otherwise a load starts, and meanwhile the
     * header is drawn from any availability passed in at launch, or the title from restaurantName.
     */
    fun initializeRestaurantDetails() {

        val restaurant = if (hasLoadedFullRestaurant)  this.restaurantAvailability else null

        restaurant?.let { view?.setRestaurant(it) } ?: run {
            loadRestaurant()
            restaurantAvailability?.let {
                    view?.setHeader(it)
            }
           ?: run {
            restaurantName?.let { view?.updateTitle(it) }
        }
        }
    }

    fun shouldShowTab(position: Int): Boolean {
        return when (position) {
            0 -> true
            1 -> restaurantAvailability?.willShowMenu() ?: false
            // The reviews tab needs a real id above zero and at least one review; missing review
            // data hides it.
            2 -> restaurantAvailability?.let { it.reviews?.let { reviews -> restaurantId > 0 && reviews.reviewCount > 0 } } ?: false
            else -> false
        }
    }

    /**
     * A null cart or missing menu preview does nothing. An empty cart, or a restaurant with no
     * name or first address line, shows the generic cart error. The cart opens only when the
     * takeout summary is also present.
     */
    fun onViewCartClicked() {
        val cart = takeoutMenuPreview?.let { takeoutInteractor.getCart(restaurantId.toString(), it) }
        val generalError = resourceHelperWrapper.getString(R.string.vpg_cart_erro_title)
        cart?.let {
            if (it.isEmpty() ||
                restaurantAvailability == null ||
                restaurantName.isNullOrEmpty() ||
                restaurantAvailability?.line1.isNullOrEmpty()
            ) {
                view?.showErrorMessage(generalError)
            } else {
                safeLet(restaurantAvailability, takeoutSummaryAvailability) { ra, summary ->
                    takeoutMenuPreview?.let {
                        view?.startTakeoutCart(
                            restaurantMapper.restaurantFrom(ra),
                            cart.selectedTimeSlot,
                            cart.selectedLeadTime,
                            summary,
                            it,
                            restaurantAvailability?.availabilityToken,
                        )
                    }
                }
            }
        }
    }

    /**
     * Both scheduler calls use the main thread, so handlers touch the view on it. Errors are only
     * logged.
     */
    fun subscribeToAvailabilityAlertEvents() {
        availabilityAlertInteractor.availabilityAlertBehaviorSubject
            .observeOn(schedulerProvider.getMainThreadScheduler())
            .subscribeOn(schedulerProvider.getMainThreadScheduler())
            .subscribe({
                when (it.getType()) {
                    AvailabilityAlertInteractor.EventType.CREATE -> {
                        // A CREATE event is adopted if no alert is held and its restaurant id
                        // matches, compared as strings, or if it has the same alertId as the held
                        // alert.
                        if (availabilityAlert == null &&
                            restaurantId.toString() == it.getAlert()?.restaurant?.id.toString()
                        ) {
                            availabilityAlert = it.getAlert()
                            availabilityAlert?.let { alert -> view?.showAvailabilityAlert(alert) }
                        } else if (availabilityAlert?.alertId == it.getAlert()?.alertId) {
                            availabilityAlert = it.getAlert()
                            availabilityAlert?.let { alert -> view?.showAvailabilityAlert(alert) }
                        }
                    }
                    AvailabilityAlertInteractor.EventType.UPDATE -> {
                        if (availabilityAlert?.alertId == it.getAlert()?.alertId) {
                            availabilityAlert = it.getAlert()
                            availabilityAlert?.let { alert -> view?.showAvailabilityAlert(alert) }
                        }
                    }
                    AvailabilityAlertInteractor.EventType.DELETE -> {
                        if (availabilityAlert?.alertId == it.getAlert()?.alertId) {
                            availabilityAlert = null
                            view?.hideAvailabilityAlert()
                        }
                    }
                    else -> {

                    }
                }
                // After any event type the held alert is shown again. After a matching DELETE the
                // field is null, so nothing is shown.
                availabilityAlert?.let { alert -> view?.showAvailabilityAlert(alert) }
            }, {
                Timber.e(it)
            }).addTo(compositeDisposable)
    }

    /**
     * Reads the menu preview from restaurantAvailability rather than the takeoutMenuPreview field.
     * An absent or empty cart returns early, before the progress bar appears.
     */
    fun computeOrderTotal() {
        safeLet(restaurantAvailability?.takeoutMenuPreview, takeoutInteractor) { menuPreview, interactor ->
            val cart2 = interactor.getCart(restaurantId.toString(), menuPreview)
            if (cart2 == null || cart2.isEmpty()) return@safeLet
            view?.showProgressCartBottomBar(true)
            val orderTotal = interactor.computeOrderTotal(
                restaurantId.toString(),
                interactor.buildTakeoutOrderTotalRequest(
                    restaurantId.toString(),
                    menuPreview,
                ),
            )
                .compose(schedulerProvider.ioToMainSingleScheduler())
                .subscribe(
                    { computeOrderTotalDto ->
                        val totalAmount: Float? = computeOrderTotalDto.totals?.subTotal?.toFloat()
                        val currency: String? = computeOrderTotalDto.currency
                        // Quantities are summed across items, skipping nulls: 2, 1 and null give
                        // 3, which picks the plural form and fills the label with the formatted
                        // subtotal.
                        var totalCount: Int = 0

                        computeOrderTotalDto.items?.forEach {
                            it.quantity?.let {
                                totalCount += it
                            }
                        }

                        // With no subtotal or currency the bar is left as it was, and only the
                        // progress indicator is hidden.
                        if (totalAmount != null && currency != null) {
                            if (totalCount > 0) {
                                view?.updateTakeoutCartBottomBar(
                                    resourceHelperWrapper.getQuantityString(
                                        R.plurals.view_cart_button_text,
                                        totalCount,
                                        CurrencyHelper.formatCurrencyWithCents(
                                            totalAmount,
                                            currency,
                                        ),
                                        totalCount,
                                    ),
                                )
                            } else {
                                view?.hideTakeoutCartBottomBar()
                            }
                        }
                        view?.showProgressCartBottomBar(false)
                    },
                    { e ->
                        view?.showProgressCartBottomBar(false)
                        view?.showErrorMessage(resourceHelperWrapper.getString(R.string.internet_connection))
                        Timber.e(e)
                    },
                )
                .addTo(compositeDisposable)
        }
    }

    /**
     * Only events whose rid equals this restaurant's id as a string are handled. Before a load,
     * restaurantAvailability is null, so a matching event just hides the bar.
     */
    fun subscribeToCartEvents() {
        takeoutInteractor.cartReplaySubject
            .compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe(
                {
                    if (it.rid == restaurantId.toString()) {
                        val cart = restaurantAvailability?.takeoutMenuPreview?.let { menu ->
                            takeoutInteractor.getCart(it.rid, menu)
                        }
                        if (cart == null || cart.isEmpty()) {
                            view?.hideTakeoutCartBottomBar()
                        } else {
                            computeOrderTotal()
                        }
                    }
                },
                {
                    Timber.e(it)
                },
            )
            .addTo(compositeDisposable)
    }
}
