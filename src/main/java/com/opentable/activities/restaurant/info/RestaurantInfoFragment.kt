/*
 * Runs the availability and detail screen for one restaurant inside its profile activity, as the
 * view half of a presenter pair. The presenter holds the restaurant, the availability request and
 * result, and the booking helper. This fragment reads them to show or hide sections, fill views
 * and start other activities. Data comes in through initRestaurantInfoFragment, or through saved
 * state and arguments in onActivityCreated. After that, initializeUi and setRestaurant build the
 * screen and setAvailability draws the time slots, offers and waitlist state. Login prompts go out
 * through startActivityForResult with one request code per feature, and onActivityResult resumes
 * the action that was interrupted.
 */
package com.opentable.activities.restaurant.info

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.activities.online_waitlist.PlaceInLineActivity
import com.opentable.activities.reservation.DTPButton
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.activities.restaurant.info.availabilityalerts.CreateAvailabilityAlertActivity
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.activities.restaurant.info.delivery.DeliveryItemDecoration
import com.opentable.activities.restaurant.info.delivery.DeliveryPartnerAdapter
import com.opentable.activities.restaurant.info.delivery.DeliveryPartnerDialogFragment
import com.opentable.activities.restaurant.info.experiences.InlineExperienceAdapter
import com.opentable.activities.restaurant.info.experiences.InlineExperienceItemDecoration
import com.opentable.activities.restaurant.info.nextavailable.NextAvailableActivity
import com.opentable.activities.restaurant.info.relatedrestaurants.RelatedRestaurantsViewAdapter
import com.opentable.activities.search.SearchResultsActivity
import com.opentable.activities.search.refine.SelectedFilters
import com.opentable.activities.SettingsActivity
import com.opentable.activities.ticketing.TicketDetailsActivity
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.analytics.models.RestaurantSource
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.ExperienceItemDto
import com.opentable.dataservices.mobilerest.model.InlineExperienceItemDto
import com.opentable.dataservices.mobilerest.model.Promotion
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.reservation.Attribution
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.restaurant.Reviews
import com.opentable.experience.ExperienceDetailActivity
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.CurrencyHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.RecentsHelper
import com.opentable.helpers.ReservationStringResolver
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.UserDetailManager
import com.opentable.login.PhoneLoginActivity
import com.opentable.models.BookingStatistics
import com.opentable.models.CustomDayMessage
import com.opentable.models.Restaurant
import com.opentable.models.RestaurantType
import com.opentable.models.UserFavorites
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.takeout.OnItemSelectedListener
import com.opentable.takeout.TakeoutMenuActivity
import com.opentable.takeout.TakeoutMenuAdapter
import com.opentable.takeout.TakeoutMenuItem
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.TakeoutMenuItemDto
import com.opentable.ui.view.IconUtils
import com.opentable.ui.view.StickyNestedScrollView
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.launchSystemNotificationSettings
import com.opentable.utils.safeLet
import com.opentable.utils.SerializationUtils
import com.opentable.utils.timezone.TimeZoneManager
import com.opentable.utils.updateTimeSlotsWithIsoCountryCode
import com.opentable.views.CustomDayMessageView
import com.opentable.views.TagsView
import com.opentable.views.TimeSlotView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The Dagger MVP base supplies the presenter. The two lateinit fields are filled only by
 * activityComponent.inject in onCreate, so nothing may read them before onCreate has run. Many
 * methods below reach into the layout with view!!, so they must run between onCreateView and the
 * destruction of the view.
 */
class RestaurantInfoFragment :
    DaggerMVPFragment<RestaurantInfoFragmentPresenter>(),
    `RestaurantInfoContract$View` {

    /**
     * This is the injected instance, used for the overrides, loyalty redemption and COVID19 help
     * checks. setPopularDishes reads the static FeatureConfigManager.get() instead.
     */
    @Inject
    lateinit var featureConfigManager: FeatureConfigManager

    /**
     * Supplies the plural strings and colours used by the persuasion tag and the scarcity snackbar
     * icon.
     */
    @Inject
    lateinit var resourceHelperWrapper: ResourceHelperWrapper

    /**
     * Root of the inflated layout, kept typed so stickiness can be switched on and off. It is null
     * before onCreateView, and the personalization and listing methods reach views through it with
     * ?. so they do nothing without a view.
     */
    private var scrollView: StickyNestedScrollView? = null

    /**
     * Holds the scarcity snackbar while it is shown, so dismissScarcityMessage can close it. It is
     * cleared when that method dismisses it.
     */
    private var scarcityMessageSnackbar: Snackbar? = null

    /**
     * Turns the RestaurantAvailability profile into the Restaurant model that the presenter and
     * the booking helper use.
     */
    private val restaurantMapper = RestaurantMapper.getInstance()
    /**
     * Child fragments looked up in inflateViews. They stay null until then, or if the layout lacks
     * them, and every use goes through ?. so a missing one is skipped.
     */
    private var attributesFragment: RestaurantAttributeFragment? = null
    private var offersFragment: OfferListFragment? = null
    private var popularDishesFragment: PopularDishesFragment? = null

    /**
     * The availability coordinates win over the restaurant's own coordinates. For example, an
     * availability at latitude 40.7 and longitude -74.0 is resolved through TimeZoneManager even
     * when presenter.restaurant holds other values.
     */
    val restaurantTimezone: TimeZone
        get() {
            var lat = 0.0
            var lng = 0.0
            val availability = presenter.restaurantAvailability
            if (availability != null) {
                lat = availability.latitude
                lng = availability.longitude
            } else if (presenter.restaurant != null) {
                lat = presenter.restaurant!!.latitude
                lng = presenter.restaurant!!.longitude
            }
            val timeZone: TimeZone
            // Both coordinates must be nonzero. Exactly 0.0 on either axis, including the initial
            // 0.0 kept when neither source exists, falls back to the device's default zone.
            if (lat != 0.0 && lng != 0.0) {
                timeZone = TimeZoneManager.get().getTimeZone(lat, lng)
            } else {
                timeZone = TimeZone.getDefault()
            }
            return timeZone
        }

    /**
     * Fills a new Point from the activity's default display. When the fragment is detached, or the
     * window manager or display is missing, the point stays at 0,0, and windowWidth passes that
     * zero on to the photo gallery.
     */
    val displaySize: Point
        get() {
            val size = Point()
            activity?.apply {
                windowManager?.let {
                    it.defaultDisplay?.getSize(size)
                }
            }
            return size
        }

    val windowWidth: Int
        get() = displaySize.x

    /**
     * Null when the host is any other activity. The value is handed to the time-slot click
     * handlers and to NextAvailableActivity.
     */
    val behaviorData: RestaurantProfileBehaviorData?
        get() = (activity as? RestaurantProfileActivity)?.behaviorData

    /**
     * Container view in the host activity that snackbars attach to. When the fragment is detached
     * it is null, so buildScarcitySnackbar returns null and the listing failure snackbar is
     * skipped.
     */
    val snackbarView: View?
        get() = activity?.findViewById(R.id.rest_profile_container_layout)

    /**
     * Reports false when there is no context, so a detached fragment never claims that
     * notifications are enabled.
     */
    override fun getAreAppNotificationsEnabled(): Boolean {
            val context = context ?: return false
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens after super.onCreate and before any view callback, so the injected
        // fields are ready by the time onActivityCreated uses them.
        activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // The cast requires the layout's root to be a StickyNestedScrollView.
        scrollView = inflater.inflate(R.layout.new_fragment_restaurant_info, container, false) as StickyNestedScrollView
        return scrollView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter gets its view once the layout exists and before onActivityCreated asks it
        // to initialize.
        presenter.viewAttached(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A non-null saved bundle is read in place of the original arguments, for every key that
        // initializePresenter looks up.
        val args = savedInstanceState ?: arguments

        // inflateViews comes first: it wires the time-slot listeners and finds the child fragments
        // that initializeUi and setRestaurant use further down.
        inflateViews()
        initializePresenter(args)

        // Seeds the result only when the presenter has none. It comes from the host activity's
        // restaurant profile, with that profile's country code stamped onto the time slots.
        // Without a profile or an availability, the result stays null and initializeSearchDetails
        // later asks the presenter to search.
        if (presenter.availabilityResult == null) {
            val restaurantProfile = (activity as? RestaurantProfileActivity)?.restaurant

            if (restaurantProfile != null) {
                val availability = restaurantProfile.availability
                if (availability != null) {
                    val updatedAvailability = availability.updateTimeSlotsWithIsoCountryCode(restaurantProfile.countryCode)
                    presenter.availabilityResult = updatedAvailability
                } else {
                    presenter.availabilityResult = null
                }
            } else {
                presenter.availabilityResult = null
            }
        }

        // The UI is built here only when a restaurant is already known. Otherwise
        // initRestaurantInfoFragment builds it once its data arrives.
        if (presenter.restaurant != null) {
            initializeUi()
            setRestaurant()
        }

        activity?.let {
            it.lifecycle?.let {
                // The date, time and party button is registered with the activity lifecycle. The
                // view!! here relies on onCreateView having returned a view.
                view!!.findViewById<DTPButton>(R.id.dtp_button).registerLifeCycle(it)
            }
        }

        // Called last, so the presenter sees the seeded result and the UI state set above.
        presenter.onCreate(activity as AppCompatActivity?)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            // Hands the fragment to the application's reference watcher, so it can be reported if
            // it is still reachable after being destroyed.
            OpenTableApplication.getRefWatcher(it).watch(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // The presenter gets the current activity, which may be null if the fragment is already
        // detached.
        presenter.onStop(activity)
    }

    /**
     * The adapter receives availabilityCallback, so tapping an experience reaches
     * presenter.onExperienceClicked. The section is hidden until this call makes it visible.
     */
    override fun showInlineExperiences(experiences: List<InlineExperienceItemDto>) {
        val inlineExperiencesSection = view!!.findViewById<View>(R.id.availability_section)
            .findViewById<ConstraintLayout>(R.id.restaurant_availability_experience_section)
        inlineExperiencesSection.findViewById<RecyclerView>(R.id.inline_experiences_recycler_view).adapter =
            InlineExperienceAdapter(experiences, availabilityCallback, 1)
        val decoration = InlineExperienceItemDecoration()
        inlineExperiencesSection.findViewById<RecyclerView>(R.id.inline_experiences_recycler_view)
            .addItemDecoration(decoration)
        inlineExperiencesSection.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()

        val timeSlotPanel = view!!
            .findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel)

        // Records whether the waitlist slot is on screen at the moment the fragment pauses, read
        // from the time-slot panel's own state.
        presenter.recordWaitlistAnalytics(timeSlotPanel.isWaitlistSlotVisible)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reads the user once and sends each request code to the action that asked for the login.
        // 1009 comes from showLoginForAvailabilityAlerts, 1006 from requestAddListingNotification
        // and 1003 from joinWaitlistButtonClicked. The named codes come from setTicketDetailViews,
        // showLoginForFeedback and showPlaceInLine.
        val userDetailManager = UserDetailManager.get()
        val userDetails = userDetailManager.user

        if (requestCode == REQUEST_LOGIN_FOR_VERIFY_CARD) {
            if (resultCode == RESULT_OK) {
                // Only a successful login resumes the flow that was waiting for the verify-card
                // login. A cancelled login is ignored.
                presenter.onSuccessfulLogin()
            }
        } else if (requestCode == SUBMIT_FEEDBACK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Any result other than RESULT_OK, including a cancelled login, resets the
                // feedback buttons instead of submitting.
                presenter.feedbackSubmit()
            } else {
                presenter.feedbackReset()
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_PLACE_IN_LINE) {
            if (resultCode == RESULT_OK) {
                // Calls showPlaceInLine again, which now takes its logged-in path.
                showPlaceInLine()
            }
        } else if (requestCode == 1009) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK from login is not trusted on its own: the user is checked again
                // before the availability alert flow resumes.
                if (userDetails.isLoggedIn) {
                    presenter.onSetAlertClicked()
                }
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                if (userDetails.isLoggedIn) {
                    // Refreshes the add-me button, then adds the notification.
                    // addListingNotification skips the request when one already exists for this
                    // restaurant.
                    updateListingEmailUi()
                    addListingNotification()
                } else {
                    // Reached when login returned OK but no user is logged in. The failure message
                    // is shown only if the host activity's container can be found.
                    snackbarView?.let {
                        Snackbar.make(
                            it,
                            getString(R.string.create_listing_alert_failure),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Login requested by the join waitlist button
        } else if (requestCode == 1003 && resultCode == RESULT_OK && userDetails.isLoggedIn) {
            // safeLet runs the block only when both the waitlist arguments and the activity are
            // non-null, so a detached fragment does nothing.
            safeLet(presenter.buildWaitListArguments(), activity) { arguments, activity ->
                presenter.bookingHelper?.launchConfirmationWithDoubleTrouble(
                    activity,
                    arguments
                )
            }
        }

    }

    override fun showLoginForFeedback() {
        activity?.let {
            // Its result arrives in onActivityResult as SUBMIT_FEEDBACK_REQUEST_CODE, where
            // success submits the feedback and any other result resets it.
            startActivityForResult(PhoneLoginActivity.start(it), SUBMIT_FEEDBACK_REQUEST_CODE)
        }
    }

    override fun resetFeedbackButtons() {
        // Resets only when the layout exists. The null state is then passed through
        // setPersonalizedFeedbackState so the presenter can map it.
        if (scrollView != null) {
            resetPersonalizationFeedbackButtons()
            setPersonalizedFeedbackState(null)
        }
    }

    override fun resetPersonalizationMessageSwitcher() {
        scrollView?.let {
            val messageSwitcher = it.findViewById<TextSwitcher>(R.id.personalization_message_switcher)
            // Puts back the first prompt, with the restaurant's name formatted into the string.
            messageSwitcher?.setCurrentText(getString(R.string.is_this_place_on_point, presenter.restaurant?.name))
        }
    }

    /**
     * Values already held by the presenter win over the passed profile and request, so a recreated
     * fragment keeps its state rather than using stale arguments. The method needs the view, since
     * it fills the time-slot panel, promo and buttons directly.
     */
    fun initRestaurantInfoFragment(
        restaurantProfile: RestaurantAvailability?,
        availabilityRequest: AvailabilityRequest?,
        refId: String?,
        restref: String?,
        restRefUrl: String?,
        usesPromotedOfferFiltering: Boolean,
        personalizerQuery: PersonalizerQuery?,
        promo: Promotion?,
        diningRewardData: DiningRewardData?,
        availabilityAlert: AvailabilityAlertDto?,
        fromAvailabilityAlertNotification: Boolean
    ) {
        val _restaurantProfile = presenter.restaurantAvailability ?: restaurantProfile
        val _availabilityRequest = presenter.availabilityRequest ?: availabilityRequest
        // With no profile or no request from either source, the method returns before touching the
        // presenter or the UI.
        if (_restaurantProfile == null || _availabilityRequest == null) {
            return
        }
        presenter.availabilityRequest = _availabilityRequest
        presenter.fromAvailabilityAlertNotification = fromAvailabilityAlertNotification
        setPromo(promo)
        // Order matters here. presenter.restaurant is mapped before availabilityResult is
        // computed, because the ISO country code stamped onto the slots is read from it.
        presenter.restaurantAvailability = _restaurantProfile

        view!!
            .findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel).setRestaurantProfile(_restaurantProfile)
        presenter.restaurant = restaurantMapper.restaurantFrom(_restaurantProfile)

        // Waitlist-only restaurants get a null result. setRestaurant then goes through
        // initializeSearchDetails, which asks the presenter to search instead of showing these
        // slots.
        val availabilityResult =
            if (_restaurantProfile.isWaitlistOnly)
                null
            else _restaurantProfile.availability?.updateTimeSlotsWithIsoCountryCode(presenter.restaurant?.isoCountryCode)
        presenter.availabilityResult = availabilityResult

        // Each setter returns the helper for the ?. chain. If there is no booking helper, none of
        // these values are stored.
        presenter.bookingHelper
            ?.setRestaurant(presenter.restaurant)
            ?.setRefId(refId, restref, restRefUrl)
            ?.setPreferPop(usesPromotedOfferFiltering)
            ?.setSearchTime(_availabilityRequest.dateTimeValue)
            ?.setPersonalizerQuery(personalizerQuery)
            ?.setDiningRewardData(diningRewardData)
            ?.setAllowOverrides(featureConfigManager.shouldAllowOverrides())

        // Builds the layout, then shows the alert, recommendations and persuasion message. Button
        // listeners come last because they read the direct delivery and takeout flags set on the
        // profile above.
        initializeUi()
        setRestaurant()
        presenter.showAvailabilityAlert(availabilityAlert)

        presenter.showRecommendations()
        presenter.initLitePersuasionMessage()

        initializeButtonListeners()
    }

    /**
     * Every input is nullable. Missing extras become null, or false for the two flags, before
     * being passed to presenter.init.
     */
    fun initializePresenter(extras: Bundle?) {
        val presenter = presenter
        // A restaurant is mapped only when the presenter already holds an availability profile.
        // Otherwise null goes to presenter.init.
        val restaurant = presenter.restaurantAvailability
            ?.let {
                restaurantMapper.restaurantFrom(it)
            }
        val request: AvailabilityRequest? = extras?.getParcelable(ARG_AVAILABILITY_REQUEST)
        val referralId = extras?.getString("reservationReferralId")
        val checkIfViewTracked = extras?.getBoolean(STATE_TRACKED_REST_VIEW, false) ?: false
        val checkIfScarcityMessageDismissed = extras?.getBoolean(STATE_SCARCITY_DISMISSED, false) ?: false

        val bookingHelperFile = extras?.getString(EXTRA_BOOKING_HELPER_FILE)
        // The booking helper is not held in the bundle itself. The bundle carries a file name, and
        // SerializationUtils rebuilds the helper from that file.
        val bookingHelper = SerializationUtils.readExtraFromFile(bookingHelperFile, BookingHelper::class.java)

        presenter.init(
            restaurant,
            request,
            bookingHelper,
            referralId,
            checkIfViewTracked,
            checkIfScarcityMessageDismissed
        )
    }

    /**
     * If the time-slot panel has no adapter yet, both listener assignments are silently skipped.
     */
    fun inflateViews() {
        // Set listener on timeSlots
        view!!.findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel).adapter
            ?.setSlotClickListener(timeSlotClickListener)
        view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel).adapter
            ?.setAvailabilityAlertClickListener(availabilityAlertItemClickListener)

        val fragmentManager = childFragmentManager
        // The as Type? casts turn a missing fragment into null. A fragment of another type
        // registered at the same id would throw instead.
        offersFragment = fragmentManager.findFragmentById(R.id.offer_list) as OfferListFragment?
        attributesFragment = fragmentManager.findFragmentById(R.id.info_attributes_fragment) as RestaurantAttributeFragment?
        popularDishesFragment = fragmentManager.findFragmentById(R.id.popular_dishes_fragment) as PopularDishesFragment?
    }

    override fun showDeliveryPartners(deliveryPartners: List<DeliveryPartner>) {
        // Only partners whose available flag is exactly true are kept. For example, partners
        // flagged true, null and false produce a single-item list.
        val deliveryItems = ArrayList<DeliveryPartner>()

        for (deliveryPartner in deliveryPartners) {
            if (deliveryPartner.available == true) {
                deliveryItems.add(deliveryPartner)
            }
        }
        view!!.findViewById<View>(R.id.delivery_section)
            .findViewById<TextView>(R.id.delivery_section_title).text =
            getString(R.string.restaurant_order_delivery)
        view!!.findViewById<View>(R.id.delivery_section)
            .findViewById<RecyclerView>(R.id.delivery_partner_recyclerview).adapter =
            DeliveryPartnerAdapter(deliveryItems, availabilityCallback)
        val deliveryDecoration = DeliveryItemDecoration()
        view!!.findViewById<View>(R.id.delivery_section)
            .findViewById<RecyclerView>(R.id.delivery_partner_recyclerview)
            .addItemDecoration(deliveryDecoration)
        view!!.findViewById<View>(R.id.delivery_section)
            .findViewById<ConstraintLayout>(R.id.restaurant_availability_delivery_section).visibility = View.VISIBLE
    }

    fun setPromo(promo: Promotion?) {
        if (promo != null) {
            // A promotion spanning several days shows its name with both the begin and end dates.
            // One day, or zero, shows the name with the begin date only.
            if (promo.getPromoDays() > 1) {
                view!!.findViewById<TextView>(R.id.promo_name)
                    .text = getString(
                    R.string.promo_name_multi_day,
                    promo.getName(),
                    OtDateFormatter.getShortDayAndMonthDateFormat(promo.getBeginDate()),
                    OtDateFormatter.getShortDayAndMonthDateFormat(promo.getEndDate())
                )
            } else {
                view!!.findViewById<TextView>(R.id.promo_name)
                    .text = getString(
                    R.string.promo_name_single_day,
                    promo.getName(),
                    OtDateFormatter.getShortDayAndMonthDateFormat(promo.getBeginDate())
                )
            }
            // The description is set only when there is a promotion. A null promo just hides the
            // wrapper and leaves the old text in place.
            view!!.findViewById<TextView>(R.id.promo_description)
                .text = promo.getDescription()
            view!!.findViewById<LinearLayout>(R.id.promo_wrapper).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.promo_wrapper).visibility =
                View.GONE
        }
    }

    override fun showPeopleViewingPersuasionMsg(statistics: BookingStatistics?) {
        // recentViews is passed twice: once to choose the plural form and once as the number
        // formatted into it. Null statistics, or zero views, hide the message.
        if (statistics != null && statistics.recentViews > 0) {
            view?.findViewById<TagsView>(R.id.tagsView)?.setLitePersuasionMsg(
                resourceHelperWrapper.getQuantityString(
                    R.plurals.recently_viewed,
                    statistics.recentViews,
                    statistics.recentViews
                ),
                R.drawable.view_count_bg
            )
        } else {
            view?.findViewById<TagsView>(R.id.tagsView)?.hideLitePersuasionMsg()
        }
    }

    fun initializeUi() {
        // The attribution's rest reference id decides bookability, so the same restaurant can be
        // bookable from one referral and not from another.
        val restrefid = presenter.bookingHelper
            ?.getAttribution()
            ?.getRestRefId()

        // A null restaurant compares as not bookable and hides the availability block.
        if (presenter.restaurant?.isBookable(restrefid) == true) {
            view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).change(
                presenter.requestedDateTimeObject,
                restaurantTimezone,
                presenter.requestedPartySize,
                presenter.restaurantAvailability?.isWaitlistOnly == true
            )

            setDateAndPartySize()

            view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.availability_parent)
                .setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.availability_parent)
                .setVisibility(View.GONE)
        }
        // Runs in both branches, so the presenter can call back setBookableRestaurantUi or
        // setUnbookableRestaurantUi whatever the visibility set above.
        presenter.checkIfRestaurantIsBookable()
        setInfoAttributes()
        setPopularDishes()
    }

    /**
     * Favourite restaurants hide the whole personalization section and skip the feedback setup
     * entirely.
     */
    fun setRestaurantProfilePersonalization() {
        val restaurantProfilePersonalization = scrollView?.findViewById<View>(R.id.personalization_container)

        if (presenter.isFavoriteRestaurant) {
            restaurantProfilePersonalization?.visibility = View.GONE
            return
        }

        val personalizedMessageSwitcher = restaurantProfilePersonalization
            ?.findViewById<TextSwitcher>(R.id.personalization_message_switcher)

        // INVISIBLE keeps the section's space in the layout while the text and buttons are set up.
        // It turns VISIBLE at the end.
        restaurantProfilePersonalization?.visibility = View.INVISIBLE
        // A user who has not voted sees the prompt with the restaurant name. One who has voted
        // sees the request for more feedback.
        if (presenter.userFeedback == null) {
            personalizedMessageSwitcher
                ?.setCurrentText(getString(R.string.is_this_place_on_point, presenter.restaurant?.name))
        } else {
            personalizedMessageSwitcher?.setCurrentText(getString(R.string.personalization_provide_more_feedback))
        }

        // The presenter's feedback state is set up before the listeners are attached, so that
        // setup does not fire them.
        presenter.initializeFeedback()
        setupPersonalizedFeedbackButtons()
        restaurantProfilePersonalization?.visibility = View.VISIBLE
    }

    override fun startCardVerification() {
    }

    /**
     * For a button that is checked, its id is submitted. For any other non-NO_ID id, whose button
     * is not checked, null is submitted. clearCheck reports View.NO_ID, for which neither branch
     * runs.
     */
    private val personalizationFeedbackListener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            val optionTaken: RadioButton? = group.findViewById(checkedId)
            // Submit the vote only for a button that is actually checked
            if (optionTaken?.isChecked == true) {
                presenter.submitFeedback(checkedId)
            } else if (checkedId != View.NO_ID) {
                presenter.submitFeedback(null)
            }
        }

    /**
     * Both buttons get the group's change listener and the click listener. The click listener
     * handles a tap on a button that is already checked, which does not change the group's state.
     */
    fun setupPersonalizedFeedbackButtons() {
        scrollView?.let {
            val personalizationRadioGroup =
                it.findViewById<ConstraintLayout>(R.id.personalization_container)
                    .findViewById<RadioGroup>(R.id.personalization_radio_group)

            val personalizationMessageSwitcher =
                it.findViewById<ConstraintLayout>(R.id.personalization_container)
                    .findViewById<TextSwitcher>(R.id.personalization_message_switcher)

            // Fades the old message out and the new one in when the switcher's text changes.
            personalizationMessageSwitcher.setInAnimation(context, android.R.anim.fade_in)
            personalizationMessageSwitcher.setOutAnimation(context, android.R.anim.fade_out)

            // Shares one listener instance with resetPersonalizationFeedbackButtons, which takes
            // it off and puts it back around clearCheck.
            personalizationRadioGroup.setOnCheckedChangeListener(personalizationFeedbackListener)

            it.findViewById<ConstraintLayout>(R.id.personalization_container)
                .findViewById<RadioGroup>(R.id.personalization_radio_group)
                .findViewById<RadioButton>(R.id.personalization_positive_button)
                .setOnClickListener(onVoteButtonClick)

            it.findViewById<ConstraintLayout>(R.id.personalization_container)
                .findViewById<RadioGroup>(R.id.personalization_radio_group)
                .findViewById<RadioButton>(R.id.personalization_negative_button)
                .setOnClickListener(onVoteButtonClick)
        }
    }

    /**
     * The presenter turns the feedback type into a Boolean. True checks the positive button, false
     * the negative one, and null clears the group.
     */
    override fun setPersonalizedFeedbackState(feedbackState: FeedbackType?) {
        val isPositiveFeedback = presenter.getFeedbackState(feedbackState)

        scrollView?.let {

            if (isPositiveFeedback != null) {
                if (isPositiveFeedback) {
                    it.findViewById<ConstraintLayout>(R.id.personalization_container)
                        .findViewById<RadioGroup>(R.id.personalization_radio_group)
                        .findViewById<RadioButton>(R.id.personalization_positive_button)
                        .isChecked = true
                } else {
                    it.findViewById<ConstraintLayout>(R.id.personalization_container)
                        .findViewById<RadioGroup>(R.id.personalization_radio_group)
                        .findViewById<RadioButton>(R.id.personalization_negative_button)
                        .isChecked = true
                }
            } else {
                resetPersonalizationFeedbackButtons()
            }
        }
    }

    /**
     * Takes the change listener off for the duration of clearCheck, so resetting the buttons does
     * not reach the presenter, then puts the same listener back.
     */
    fun resetPersonalizationFeedbackButtons() {
        val restaurantProfilePersonalization =
            scrollView?.findViewById<ConstraintLayout>(R.id.personalization_container)
        val personalizationRadioGroup = restaurantProfilePersonalization
            ?.findViewById<RadioGroup>(R.id.personalization_radio_group)
        personalizationRadioGroup?.setOnCheckedChangeListener(null)
        personalizationRadioGroup?.clearCheck()
        personalizationRadioGroup?.setOnCheckedChangeListener(personalizationFeedbackListener)
    }

    /**
     * The message text is updated first, then the content background is animated from white to the
     * livewell colour.
     */
    override fun animatePersonalizedFeedbackSection() {
        val restaurantProfilePersonalizationSection = scrollView?.findViewById<ConstraintLayout>(R.id.personalization_container)
        restaurantProfilePersonalizationSection?.let { personalizationSection ->
            personalizationSection.findViewById<TextView>(R.id.personalization_message)
                ?.setText(R.string.personalization_provide_more_feedback)
            personalizationSection.findViewById<ConstraintLayout>(R.id.personalization_content)
                ?.let {
                    // Animates the backgroundColor property with ArgbEvaluator, so the colour
                    // changes smoothly instead of stepping between the two raw integers.
                    val backgroundColorAnimator = ObjectAnimator.ofObject(
                        it,
                        "backgroundColor",
                        ArgbEvaluator(),
                        Color.WHITE,
                        ContextCompat.getColor(it.context, R.color.livewell)
                    ).apply {
                        duration = 250
                    }
                    backgroundColorAnimator.start()
                    // The 300 ms timer fires 50 ms after the 250 ms animation ends and plays it
                    // backwards, so the highlight flashes and returns to white. A timer error is
                    // ignored.
                    Single.timer(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { backgroundColorAnimator.reverse() },
                            { }
                        )
                }
        }
    }

    /**
     * Bookable restaurants never show the listings email section.
     */
    override fun setBookableRestaurantUi() {
        scrollView?.findViewById<LinearLayout?>(R.id.listings_parent)?.visibility =
            View.GONE
    }

    /**
     * Unbookable restaurants get the see-similar button wired to the presenter, the listings email
     * state refreshed, and the listings section shown.
     */
    override fun setUnbookableRestaurantUi() {
        view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.see_similar_button).visibility =
            View.VISIBLE
        view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.see_similar_button)
            .setOnClickListener {
                presenter.seeSimilarClicked()
            }
        updateListingEmailUi()
        scrollView?.findViewById<LinearLayout?>(R.id.listings_parent)?.visibility =
            View.VISIBLE
    }

    /**
     * The positive button's id maps to LIKED, and every other view to DISLIKED.
     */
    private val onVoteButtonClick: View.OnClickListener = View.OnClickListener { v ->
        val radioButton = v as? RadioButton
        // Tapping an already checked radio button leaves its state unchanged, so only this click
        // handler sees a repeat tap. If that tap matches the stored vote, the group is cleared.
        val feedbackType =
            if (radioButton?.id == R.id.personalization_positive_button) FeedbackType.LIKED
            else FeedbackType.DISLIKED

        //if the vote already exists, and the user wants to remove it
        if (radioButton?.isChecked == true && presenter.userFeedback == feedbackType) {
            scrollView?.findViewById<ConstraintLayout?>(R.id.personalization_container)
                ?.findViewById<RadioGroup?>(R.id.personalization_radio_group)?.clearCheck()
        }
    }

    /**
     * Nothing is changed when there is no restaurant. Otherwise the button and the status follow
     * the rules below.
     */
    fun updateListingEmailUi() {
        val restaurant = presenter.restaurant
        if (restaurant != null) {
            val listingsEmailAddMeButton = scrollView?.findViewById<FrameLayout>(R.id.listings_email_add_me)
            val listingsEmailStatus = scrollView?.findViewById<TextViewWithIcon>(R.id.listings_email_status)
            val hasEmailNotification = UserFavorites.getInstance().hasListingNotification(restaurant.id)
            val listingNotificationEnabled = UserFavorites.getInstance().isListingNotificationEnabled
            // If listing notifications are turned off, both the add-me button and the status are
            // hidden.
            if (!listingNotificationEnabled) {
                listingsEmailAddMeButton?.visibility = View.GONE
                listingsEmailStatus?.visibility = View.GONE
            } else {
                // If a notification already exists, only the status shows. EXCLUSIVE_VILLE
                // restaurants without one show neither.
                if (hasEmailNotification) {
                    listingsEmailAddMeButton?.visibility = View.GONE
                    listingsEmailStatus?.visibility = View.VISIBLE
                } else if (presenter.restaurant?.type == RestaurantType.EXCLUSIVE_VILLE) {
                    listingsEmailAddMeButton?.visibility = View.GONE
                    listingsEmailStatus?.visibility = View.GONE
                } else {
                    // Clears any earlier progress state first, so a request that showed the
                    // spinner does not leave the button disabled when it is shown again.
                    hideProgressAddListingButton()
                    listingsEmailAddMeButton?.visibility = View.VISIBLE
                    listingsEmailStatus?.visibility = View.GONE
                    listingsEmailAddMeButton?.setOnClickListener {
                        requestAddListingNotification()
                    }
                }
            }
        }
    }

    /**
     * Sends a request only when UserFavorites has no listing notification for this restaurant id,
     * so repeating the call after login does not duplicate it.
     */
    fun addListingNotification() {
        presenter.restaurant?.run {
            if (!UserFavorites.getInstance().hasListingNotification(id)) {
                requestAddListingNotification()
            }
        }
    }

    /**
     * A logged-out user is sent to login with code 1006, and onActivityResult then refreshes the
     * UI and calls addListingNotification. A logged-in user sees the spinner while UserFavorites
     * adds the notification for the current availability profile.
     */
    fun requestAddListingNotification() {
        val userDetailManager = UserDetailManager.get()
        val userDetails = userDetailManager.user

        if (!userDetails.isLoggedIn) {
            activity?.let {
                startActivityForResult(PhoneLoginActivity.start(it), 1006)
            }
        } else {
            showProgressAddListingButton()
            UserFavorites.getInstance().addListingNotification(presenter.restaurantAvailability)
        }
    }

    /**
     * Disables the button and shows the spinner. hideProgressAddListingButton undoes both.
     */
    fun showProgressAddListingButton() {
        scrollView?.findViewById<TextView?>(R.id.listings_email_button)?.isEnabled = false
        scrollView?.findViewById<ProgressBar?>(R.id.listings_email_progress)?.visibility = View.VISIBLE
    }

    fun hideProgressAddListingButton() {
        scrollView?.findViewById<TextView?>(R.id.listings_email_button)?.isEnabled = true
        scrollView?.findViewById<ProgressBar?>(R.id.listings_email_progress)?.visibility = View.GONE
    }

    /**
     * Nothing happens when the feature is off, so the fragment keeps whatever visibility it
     * already had.
     */
    fun setPopularDishes() {
        if (FeatureConfigManager.get().isPopularDishesEnabled) {
            val availability = presenter.restaurantAvailability
            var dishes: ArrayList<PopularDish>? = availability?.popularDishes
            // A missing availability profile, or a null or empty dish list, all become null, which
            // hides the fragment further down.
            if (availability == null || dishes == null || dishes.isEmpty()) {
                dishes = null
            }

            popularDishesFragment?.apply {
                dishes?.let {
                    setPopularDishes(it, presenter.restaurant?.name.orEmpty())
                    // The !! holds because dishes is non-null only when availability was non-null.
                    popularDishesFragment?.setShouldShowMenuButton(availability!!.willShowMenu())
                }
                // userVisibleHint serves as this child fragment's show or hide switch: true only
                // when there are dishes to show.
                userVisibleHint = dishes != null
            }
        }
    }

    /**
     * Only one call button can be active. A non-empty order URL wins. Otherwise call-for-pickup is
     * used when callForDelivery is true, and failing that call-for-takeout when the presenter
     * enables it. For example, an empty URL, callForDelivery true and takeout enabled gives the
     * pickup button only.
     */
    fun initializeButtonListeners() {
        val callButton = view!!.findViewById<View>(R.id.dine_at_home_section).findViewById<TextView>(R.id.info_call_delivery_button)
        val directOrderButton = view!!.findViewById<View>(R.id.dine_at_home_section).findViewById<TextView>(R.id.info_order_delivery_button)
        val orderStatusUrl = presenter.restaurantAvailability?.directDelivery?.orderUrl
        val showDirectOrderingButton = !orderStatusUrl.isNullOrEmpty()
        val showCallForPickupButton =
            !showDirectOrderingButton && presenter.restaurantAvailability?.directDelivery?.callForDelivery == true
        // This is not gated on the direct order button. A non-empty order URL with takeout calls
        // enabled shows the carry-out call button as well.
        val showCallForCarryOutButton = !showCallForPickupButton && presenter.isCallForTakeoutEnabled
        val showDeliveryTypesSection = showCallForPickupButton || showCallForCarryOutButton

        if (showDeliveryTypesSection) {
            if (showCallForPickupButton) {
                callButton.setText(R.string.takeout_call_for_pickup)
                callButton.setOnClickListener {
                    presenter.onCallToOrderClicked()
                }
            } else if (showCallForCarryOutButton) {
                callButton.setText(R.string.call_for_take_out)
                callButton.setOnClickListener {
                    presenter.onCallForTakeoutClicked()
                }
            }
            // Only the call button is made visible here. Whether its dine-at-home section shows
            // depends on the direct order branch below.
            callButton.visibility = View.VISIBLE
        }

        // A direct order URL shows the order button and the whole dine-at-home section.
        if (showDirectOrderingButton) {
            directOrderButton.visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.dine_at_home_section).visibility = View.VISIBLE
            directOrderButton.setOnClickListener {
                presenter.onDirectOrderOnlineClicked()
            }
        } else {
            directOrderButton.visibility = View.GONE

            // Without a direct order button, takeout restaurants get the takeout CTA in the next available row
            presenter.restaurantAvailability?.run {
                if (isTakeoutEnabled) {
                    view!!.findViewById<View>(R.id.availability_section)
                        .findViewById<LinearLayout>(R.id.next_available_row)
                        .findViewById<View>(R.id.table_search_takeout_cta)
                        .run {
                            setOnClickListener { presenter.onCallForTakeoutClicked() }
                            visibility = View.VISIBLE
                        }

                    // Hiding the section here also hides any call button made visible above.
                    view!!.findViewById<View>(R.id.dine_at_home_section).visibility = View.GONE
                }
            }
        }

        // Tapping the next-available row opens NextAvailableActivity through startNextAvailable.
        view!!.findViewById<View>(R.id.availability_section)
            .findViewById<LinearLayout>(R.id.next_available_row)
            .findViewById<View>(R.id.next_available_row_parent)
            .setOnClickListener {
                startNextAvailable()
            }

        // Add click listener for "Join Waitlist" button
        initializeJoinWaitlist()
    }

    /**
     * If the panel has no join-waitlist slot, no listener is attached and tapping does nothing.
     */
    fun initializeJoinWaitlist() {
        view!!
            .findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            ?.run {
                findViewById<TimeSlotView>(R.id.join_waitlist_slot)
                    ?.setOnClickListener { joinWaitlistButtonClicked() }
            }
    }

    /**
     * A detached fragment does nothing. A logged-out user goes to login with
     * REQUEST_LOGIN_FOR_PLACE_IN_LINE, and onActivityResult calls this method again on success.
     */
    fun showPlaceInLine() {
        context?.let {
            val userDetailManager = UserDetailManager.get()
            val userDetails = userDetailManager.user
            if (userDetails.isLoggedIn) {
                // track the event before we punt off to the waitlist activity
                presenter.trackViewFullWaitlist(buildRestaurantViewData())

                // The place-in-line screen starts only with a result, a waitlist and a restaurant.
                // If any of them is missing, nothing further happens.
                val availabilityResult = presenter.availabilityResult
                if (availabilityResult != null) {

                    val waitlist = availabilityResult.waitlist
                    if (waitlist != null) {
                        val waitingParties = waitlist.waitingParties
                        val restaurant = presenter.restaurant
                        if (restaurant != null) {
                            startActivity(
                                PlaceInLineActivity.preBookingIntent(
                                    context = it,
                                    waitingParties = waitingParties,
                                    displayName = userDetails.getGreetingsName(),
                                    partySize = presenter.requestedPartySize,
                                    bookingHelper = presenter.bookingHelper,
                                    restaurant = restaurant,
                                    quote = waitlist.getRecentQuote()
                                )
                            )
                        }
                    }
                }

            } else {
                // log in before viewing the place in line
                activity?.let { activity ->
                    startActivityForResult(PhoneLoginActivity.start(activity), REQUEST_LOGIN_FOR_PLACE_IN_LINE)
                }
            }
        }
    }

    /**
     * Passes the presenter's requested party size and date together with the slot and the booking
     * state to the ticket details screen.
     */
    override fun showTicketDetails(timeSlot: TimeSlot, argumentsWrapper: BookingArguments, bookingHelper: BookingHelper) {
        context?.let {
            startActivity(
                TicketDetailsActivity.intent(
                    context = it,
                    timeSlot = timeSlot,
                    partySize = presenter.requestedPartySize,
                    dateTime = presenter.requestedDateTime,
                    argumentsWrapper = argumentsWrapper, bookingHelper = bookingHelper
                )
            )
        }
    }

    override fun launchConfirmationWithDoubleTrouble(bookingArguments: BookingArguments) {
        // Nothing launches when the fragment is detached or the presenter has no booking helper.
        activity?.run { presenter.bookingHelper?.launchConfirmationWithDoubleTrouble(this, bookingArguments) }
    }

    /**
     * Opens the results with the listings-search extra, clears the activities above it with
     * CLEAR_TOP, and finishes the current activity so back does not return to this profile.
     */
    override fun launchSearchForSimilar(query: PersonalizerQuery, filters: SelectedFilters) {
        activity?.let {
            val intent =
                SearchResultsActivity.start(it, query = query, filters = filters)
                    .putExtra("is-listings-search", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            it.finish()
        }
    }

    /**
     * Custom day messages are replaced only when both the date and the messages are given. The
     * slots are always redrawn through setAvailability.
     */
    override fun updateAvailabilities(dateTime: Date?, dateMessages: List<CustomDayMessage>?) {
        if (dateTime != null && dateMessages != null) {
            view!!.findViewById<CustomDayMessageView>(R.id.custom_day_message_view)
                .setCustomMessages(dateMessages, dateTime)
        }
        setAvailability()
    }

    /**
     * The whole error path is skipped when the offers fragment is missing, so the slots and the
     * next-available row keep their state.
     */
    override fun updateAvailabilitiesError(message: String) {
        if (offersFragment != null) {
            setTableSearchErrorMode(message)
            offersFragment!!.userVisibleHint = false
            view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.next_available_row).visibility =
                if (shouldShowNextAvailableRow()) View.VISIBLE else View.GONE
        }
    }

    /**
     * With no result yet, a search starts and only the date and party chips are filled. With a
     * result, the slots are drawn straight away.
     */
    fun initializeSearchDetails() {
        if (presenter.availabilityResult == null) {
            presenter.searchForTable()

            // display date and time in the chips so that some information is shown to the user.
            setDateAndPartySize()
        } else {
            setAvailability()
        }
    }

    /**
     * Does nothing without a result, which also skips the analytics and ticket checks at the end.
     */
    fun setAvailability() {
        if (presenter.availabilityResult == null) {
            return
        }
        presenter.initializeWaitlistRow()
        val isWaitlistOnly = presenter.restaurantAvailability?.isWaitlistOnly == true

        // Error mode applies when the result has no valid slot and the restaurant is not
        // waitlist-only. The message comes from BookingHelper for this result and restaurant.
        if (presenter.availabilityResult != null &&
            !presenter.availabilityResult!!.hasValidTimeSlot() &&
            !isWaitlistOnly
        ) {
            val errorMsg = BookingHelper.resolveErrorMessage(
                presenter.availabilityResult,
                presenter.restaurant
            )
            setTableSearchErrorMode(errorMsg)
        } else {
            // Pop suppression and reward details are applied before setData, so the panel is built
            // with them already in place.
            presenter.checkSuppressPopSlots()
            setRewardDetailsOnTimeSlots()
            view!!.findViewById<View>(R.id.availability_section)?.findViewById<TimeSlotPanel>(R.id.timeslots_panel)
                ?.setData(presenter.availabilityResult, presenter.bookingHelper?.showOnlyOffers() == true, presenter.isEligibleForAvailabilityAlerts, false)
            val adapter = view!!.findViewById<View>(R.id.availability_section)?.findViewById<TimeSlotPanel>(R.id.timeslots_panel)?.adapter
            val adaptersItemCount = adapter?.itemCount ?: 0
            // The panel's item count drives the mode. For example, 7 items gives results mode, and
            // since 7 < MAX_SLOTS the scarcity snackbar appears unless the COVID19 help flag is
            // on. 12 items dismisses any snackbar.
            if (adaptersItemCount > 0) {
                setTableSearchResultsMode()
                // Show the scarcity message only when fewer than MAX_SLOTS slots are available
                if (adaptersItemCount < MAX_SLOTS) {
                    if (!featureConfigManager.isRestaurantCOVID19HelpEnabled) {
                        showScarcityMessage(adaptersItemCount)
                    } else {
                        // dismissScarcityMessage(false) closes a visible snackbar without
                        // suppressing future ones.
                        dismissScarcityMessage(false)
                    }
                } else {
                    dismissScarcityMessage(false)
                }
            } else if (isWaitlistOnly) {
                // ensure we show the waitlist messaging
                setTableSearchResultsMode()
                presenter.updateWaitlistMessaging()
            } else {
                // With no items and not waitlist-only, users eligible for availability alerts see
                // the message variant that mentions alerts.
                val errorMessageResId = if (presenter.isEligibleForAvailabilityAlerts) {
                    R.string.restaurant_profile_no_time_slots_availability_alerts_v2
                } else {
                    R.string.restaurant_profile_no_time_slots_available
                }
                setTableSearchErrorMode(getString(errorMessageResId))
            }

            setWaitlistFutureSearchMessage()

            val offers = presenter.bookingHelper?.getOffers(presenter.availabilityResult?.availability)
            val nonBookables = presenter.bookingHelper?.getNonBookableOffers(presenter.availabilityResult?.availability)
            val hasPop = view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel).adapter?.hasPop() == true
            // Each bookable offer, each non-bookable offer and one pop entry count as an item. For
            // example, 2 offers, 0 non-bookables and a pop slot give 3, and the offers fragment is
            // shown.
            val itemCount = (offers?.size ?: 0) + (nonBookables?.size ?: 0) + (if (hasPop) 1 else 0)
            offersFragment?.apply {
                if (itemCount > 0) {
                    val availabilitySlots = presenter.availabilityResult?.availability
                    setSlotClickListener(timeSlotClickListener)
                    // Bookable offers are passed only when the booking helper allows offers.
                    // Non-bookable offers and the pop flag are always passed.
                    updateOffers(
                        if (presenter.bookingHelper?.shouldShowOffers() == true) offers else null,
                        nonBookables,
                        availabilitySlots,
                        hasPop = hasPop,
                        isoCountryCode = presenter.restaurant?.isoCountryCode
                    )
                    userVisibleHint = true
                } else {
                    userVisibleHint = false
                }
            }
        }

        // This runs on every branch above, including error mode. The next-available visibility set
        // here overrides what setTableSearchResultsMode set.
        presenter.trackRestaurantViewed(buildRestaurantViewData())
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.next_available_row).visibility =
            if (shouldShowNextAvailableRow()) View.VISIBLE else View.GONE
        // The ticket check always runs. The alert table check runs only when the screen was opened
        // from an availability alert notification.
        presenter.checkAvailabilityForTicket()
        if (presenter.fromAvailabilityAlertNotification) {
            presenter.checkAvailabilityAlertTable()
        }
    }

    /**
     * The future search message shows when online waitlist is enabled and the restaurant is
     * neither within the waitlist cutoff nor waitlist-only. For example, waitlist enabled, outside
     * the cutoff and not waitlist-only shows it.
     */
    fun setWaitlistFutureSearchMessage() {
        val showFutureSearchMessage = (presenter.restaurantAvailability?.withinWaitlistCutoff() ?: false)
            .or(presenter.restaurantAvailability?.isWaitlistOnly == true)
        val hasTimeSlots = presenter.restaurantAvailability?.hasOnlineWaitlistEnabled() ?: false
        if (hasTimeSlots && !showFutureSearchMessage) {
            view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel)
                .showWaitlistFutureSearchMessage()
        }
    }

    /**
     * Reward parameters reach the adapter only when redemption is enabled, the restaurant has a
     * point reward policy, the booking helper has dining reward data and at least one slot has a
     * redemption tier.
     */
    fun setRewardDetailsOnTimeSlots() {
        if (featureConfigManager.isLoyaltyRedemptionEnabled) {
            val showRedemptionSlot =
                presenter.restaurantAvailability?.pointRewardPolicy != null
                        && presenter.bookingHelper?.diningRewardData != null
                        && presenter.availabilityResult?.hasSlotWithRedemptionTier() ?: false
            if (showRedemptionSlot) {
                view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel)
                    .adapter?.setDiningRewardParams(
                    presenter.restaurantAvailability?.pointRewardPolicy,
                    presenter.bookingHelper?.diningRewardData
                )
            }
        }
    }

    // Show the next available row once there is a result for a restaurant that isn't waitlist only.
    fun shouldShowNextAvailableRow(): Boolean =
        presenter.availabilityResult?.let { presenter.restaurantAvailability?.isWaitlistOnly == false } == true

    /**
     * Exactly one ticketed event gets its own title, starting price and details button. Every
     * other count, including zero, gets the generic multiple-events text without the button.
     */
    override fun setTicketDetailViews(numberOfTickedEvents: Int) {
        if (numberOfTickedEvents == 1) {
            addBottomMarginTicketContainer(false)
            val ticketedEventId = presenter.availabilityResult?.ticketedTimeSlot?.ticketExperienceId
            val ticketDetails = presenter.availabilityResult?.getTicketDetails(ticketedEventId)
            if (ticketDetails != null) {
                if (!ticketDetails.ticketTypes.isNullOrEmpty()) {
                    view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_title).text =
                        ticketDetails.title
                    // The starting price is the first ticket type's price per cover. It is shown
                    // only when present and not equal to CurrencyHelper.INVALID_PRICE.
                    val avgPrice = ticketDetails.ticketTypes?.firstOrNull()?.formattedPricePerCover
                    if (avgPrice != null && avgPrice != CurrencyHelper.INVALID_PRICE) {
                        val formattedPrice = CurrencyHelper.formatCurrency(
                            avgPrice.toFloat(),
                            ticketDetails.currency
                        )
                        view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_body).text =
                            getString(R.string.search_results_starting_from_price, formattedPrice)
                    }
                }
                view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.get_details_button)
                    ?.setOnClickListener {
                        // The login state is read when the button is tapped, not when it is set
                        // up. A logged-out user goes to login with REQUEST_LOGIN_FOR_VERIFY_CARD.
                        val user = UserDetailManager.get().user

                        if (user.isLoggedIn) {
                            presenter.ticketDetailsClicked(ticketDetails)
                        } else {
                            val activity = this@RestaurantInfoFragment.activity!!
                            val intent = PhoneLoginActivity.start(activity)
                            startActivityForResult(intent, REQUEST_LOGIN_FOR_VERIFY_CARD)
                        }
                    }
                view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.get_details_button)
                    ?.visibility = View.VISIBLE
            }
        } else {
            // The multiple-events text gets a small bottom margin because its details button is
            // hidden.
            addBottomMarginTicketContainer(true)
            view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_title).setText(R.string.multiple_ticketed_events_title)
            view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_body).setText(R.string.multiple_ticketed_events_body)
            view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.get_details_button)?.visibility = View.GONE
        }
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.ticket_info_container)
            .visibility = View.VISIBLE
    }

    override fun hideTicketDetailViews() {
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.ticket_info_container).visibility = View.GONE
    }

    /**
     * Only the bottom margin changes: margin_small when add is true, zero otherwise. The layout
     * params are reassigned so the view picks up the change.
     */
    fun addBottomMarginTicketContainer(add: Boolean) {
        var px = 0
        if (add) {
            px = resources.getDimensionPixelSize(R.dimen.margin_small)
        }
        val params = view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_body).layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, px)
        view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.ticket_body).layoutParams = params
    }

    /**
     * Search index and page default to 0 when the host is not a RestaurantProfileActivity.
     * hasTimes needs a result with a valid slot.
     */
    fun buildRestaurantViewData(): RestaurantOpenTableAnalyticsAdapter.RestaurantViewAnalyticsData {
        val restaurantProfileActivity = activity as? RestaurantProfileActivity
        val searchIndex = restaurantProfileActivity?.searchIndex ?: 0
        val searchPage = restaurantProfileActivity?.searchPage ?: 0
        val dateTime = presenter.requestedDateTimeValue

        return RestaurantOpenTableAnalyticsAdapter.RestaurantViewAnalyticsData()
            .setRestaurant(presenter.restaurant)
            .setDateTime(dateTime)
            .setPartySize(presenter.requestedPartySize)
            .setSearchIndex(searchIndex)
            .setSearchPage(searchPage)
            .setHasTimes(presenter.availabilityResult != null && presenter.availabilityResult!!.hasValidTimeSlot())
            .setHasMenu(presenter.restaurant != null && presenter.restaurant!!.hasMenu)
            .setReviewCount(presenter.restaurantAvailability?.reviews?.reviewCount ?: 0)
            .setDiningRewardData(presenter.bookingHelper?.getDiningRewardData())
            .setPriceBand(presenter.restaurantAvailability?.priceBand)
            .apply {
                // The three has-flags are set only when their lists are non-empty, so an empty
                // list and a null list are treated the same.
                if (!presenter.restaurantAvailability?.getDishTags().isNullOrEmpty()) {
                    setHasPopularDishes(true)
                }
                if (!presenter.restaurantAvailability?.tags.isNullOrEmpty()) {
                    setHasTags(true)
                }
                if (!presenter.restaurantAvailability?.sightings.isNullOrEmpty()) {
                    setHasPhotos(true)
                }
                setIsFavorite(presenter.isFavoriteRestaurant)
            }
    }

    /**
     * The attributes fragment is shown only with a restaurant and hidden otherwise. It gets the
     * analytics object in both cases.
     */
    fun setInfoAttributes() {
        var isVisible = false
        attributesFragment?.let {
            if (presenter.restaurant != null) {
                isVisible = true
                it.setRestaurant(presenter.restaurant)
                it.userVisibleHint = true
            }
            if (!isVisible) {
                it.userVisibleHint = false
            }
            it.setAnalytics(presenter.analytics)
        }
    }

    /**
     * Listings bind recommendations to the see-similar button, and bookable restaurants without
     * valid slots bind the no-availability view. Otherwise neither bind runs.
     */
    override fun showRecommendations(attribution: Attribution) {
        presenter.restaurant?.let { restaurant ->
            val adapter = RelatedRestaurantsViewAdapter(
                scrollView!!, childFragmentManager, OpenTableApplication.getGlobalPartySize(),
                OpenTableApplication.getGlobalSearchTime(), restaurant, presenter.availabilityRequest,
                attribution
            )
            val isListing = RestaurantType.LISTING == restaurant.type
            val hasTimeSlots = presenter.availabilityResult != null &&
                presenter.availabilityResult!!.hasValidTimeSlot()
            if (isListing) {
                adapter.bindForListing(
                    view!!.findViewById<View>(R.id.availability_section).findViewById<TextView>(R.id.see_similar_button)
                )
            } else if (!hasTimeSlots) {
                adapter.bindForNoAvailability(presenter.availabilityResult)
            }
        }
    }

    /**
     * The button receives the time, party size and restaurant time zone before setDTPButton, which
     * applies them.
     */
    fun setDateAndPartySize() {
        val date = presenter.requestedDateTimeValue
        val rpartySize = presenter.requestedPartySize
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).setSearchTime(date)
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).setPartySize(rpartySize)
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).setTimezone(restaurantTimezone)
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).setDTPButton()
    }

    /**
     * Order matters here. Search details, photos, tags and the presenter's takeout, delivery and
     * experience sections come first. The user's stored feedback is copied before
     * setRestaurantProfilePersonalization, which reads it, runs last.
     */
    fun setRestaurant() {
        initializeSearchDetails()
        setPhotoDisplay()
        setTagsDisplay()
        presenter.initializeTakeout()
        presenter.initializeDelivery()
        presenter.initializeExperiences()
        presenter.restaurantAvailability?.let { restaurant ->
            presenter.userFeedback = restaurant.userFeedback
            val requestedDate = presenter.requestedDateTimeObject

            view!!.findViewById<CustomDayMessageView>(R.id.custom_day_message_view).setCustomMessages(
                presenter.restaurant?.customDayMessages,
                requestedDate
            )
            // Saves the profile to the recent restaurants list each time the restaurant is set.
            RecentsHelper.setRecentRestaurant(restaurant)
        }

        setRestaurantProfilePersonalization()
    }

    /**
     * Attaches the restaurant id and the device locale's country to crash reports before the tags
     * are drawn.
     */
    fun setTagsDisplay() {
        if (presenter.restaurantAvailability != null) {
            FirebaseCrashlytics.getInstance()
                .setCustomKey("RID", presenter.restaurantAvailability!!.id)
            FirebaseCrashlytics.getInstance().setCustomKey(
                "country",
                Locale.getDefault().country
            )
            val reviews = presenter.restaurantAvailability!!.reviews
            // Tags show when there is at least one review, or when the rating comes from a third
            // party even with no reviews. Every other case falls through and hides them.
            if (reviews != null && (reviews.getCount() > 0
                        || reviews.getRatingBasedOn() === Reviews.RatingSource.THIRD_PARTY)
            ) {
                view!!.findViewById<TagsView>(R.id.tagsView)
                    .setRestaurant(presenter.restaurantAvailability)
                view!!.findViewById<TagsView>(R.id.tagsView)
                    .setVisibility(View.VISIBLE)
                return
            }
        }
        view!!.findViewById<TagsView>(R.id.tagsView).setVisibility(View.GONE)
    }

    /**
     * A null or empty sightings list hides the gallery. Otherwise the gallery fragment gets the
     * id, the photos, the window width and the photo count, with 0 when the count is unknown.
     */
    fun setPhotoDisplay() {
        val availability = presenter.restaurantAvailability
        var photos: ArrayList<Photo>?
        if (availability != null) {
            photos = availability.sightings
            if (photos != null) {
                if (photos.isEmpty()) {
                    photos = null
                }
                if (photos != null) {
                    val f = childFragmentManager
                        .findFragmentById(R.id.fragment_photo_gallery) as PhotoHighlightFragment?
                    f?.setData(
                        presenter.restaurantAvailability?.id.toString(), photos, windowWidth,
                        presenter.restaurantAvailability?.photoCount ?: 0
                    )
                    view!!.findViewById<View>(R.id.gallery_group).visibility = View.VISIBLE
                    return
                }
            }
        }
        view!!.findViewById<View>(R.id.gallery_group).visibility = View.GONE
    }

    /**
     * Starts a new search for the chosen millisecond time and party size, then updates the booking
     * helper, the chips and the day messages before logging the change.
     */
    override fun onDateTimePartyChanged(newDateTime: Long, newPartySize: Int) {
        val date = Date(newDateTime)
        presenter.searchForTable(date, newPartySize)
        presenter.bookingHelper?.setSearchTime(date)
        setDateAndPartySize()
        if (presenter.restaurant != null) {
            presenter.restaurant?.customDayMessages?.also {
                view!!.findViewById<CustomDayMessageView>(R.id.custom_day_message_view).setCustomMessages(
                    it,
                    date
                )
            }
        }
        presenter.analytics.restaurantDtpChanged(
            date,
            newPartySize
        )
    }

    /**
     * The party size sets both the plural form and the formatted number. A missing start time
     * shows today's date, and the time range appears only when both start and end exist.
     */
    override fun showAvailabilityAlert(availabilityAlert: AvailabilityAlertDto) {
        view!!.findViewById<TextView>(R.id.alert_party_size)
            .setText(ResourceHelper.getQuantityString(R.plurals.occasion_party_size, availabilityAlert.partySize, availabilityAlert.partySize))
        context?.let { context ->
            val calendar = Calendar.getInstance()
            calendar.time = availabilityAlert.startDateTime ?: Date()
            val date: String = DateTimeUtils.getDayFromToday(calendar, context.resources)
            view!!.findViewById<TextView>(R.id.alert_date).text = date

            safeLet(availabilityAlert.startDateTime, availabilityAlert.endDateTime) { startTime, endTime ->
                view!!.findViewById<TextView>(R.id.alert_time).text = context.getString(
                    R.string.availability_alert_time_range,
                    OtDateFormatter.getTimeFormat(startTime),
                    OtDateFormatter.getTimeFormat(endTime)
                )
            }
        }
        view!!.findViewById<TextView>(R.id.alert_modify_button)
            .setOnClickListener { presenter.onModifyAvailabilityAlertClicked(availabilityAlert) }
        view!!.findViewById<LinearLayout>(R.id.alert_details).visibility = View.VISIBLE
    }

    override fun hideAvailabilityAlertSection() {
        view!!.findViewById<LinearLayout>(R.id.alert_details).visibility = View.GONE
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the context rather than
     * from this fragment.
     */
    override fun showCreateAvailabilityAlert() {
        context?.let {
            val intent = CreateAvailabilityAlertActivity.start(it)
                .putExtra("restaurant", presenter.restaurant as Parcelable?)
                .putExtra("isFavoriteRestaurant", presenter.isFavoriteRestaurant)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.startActivity(intent)
        }
    }

    override fun launchSystemNotificationSettings() {
        activity?.run { launchSystemNotificationSettings(this) }
    }

    override fun launchNotificationSettings() {
        context?.let {
            val intent = Intent(it, SettingsActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The dialog's action button invokes onPositiveBtnClick. The no-thanks link gets an empty
     * handler.
     */
    override fun showEnableNotificationsDialog(onPositiveBtnClick: () -> Unit) {
        context?.let {
            val dialogView = View.inflate(it, R.layout.alert_dialog_action, null)

            val icon = dialogView.findViewById<ImageView>(R.id.icon)
            val title = dialogView.findViewById<TextView>(R.id.title)
            val linkText = dialogView.findViewById<TextView>(R.id.link_text)
            val description = dialogView.findViewById<TextView>(R.id.description)
            val buttonText = dialogView.findViewById<TextView>(R.id.button_text)

            icon.setImageResource(R.drawable.availability_alert_modal_icon)
            icon.visibility = View.VISIBLE

            title.text = getString(R.string.alert_notifications_title)
            description.text = getString(R.string.alert_notifications_description)
            buttonText.text = getString(R.string.notifications_enable)
            linkText.text = getString(R.string.no_thanks)

            AlertHelper.showImageAndActionDialog(
                it,
                dialogView,
                buttonText,
                linkText,
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onPositiveBtnClick.invoke()
                    }
                },
                { }
            )
        }
    }

    /**
     * Skips the login when the activity is finishing. Its result comes back to onActivityResult as
     * 1009.
     */
    override fun showLoginForAvailabilityAlerts() {
        activity?.let {
            if (!it.isFinishing) {
                context?.let {
                    startActivityForResult(PhoneLoginActivity.start(it), 1009)
                }
            }
        }
    }

    /**
     * Starts the celebratory alert screen with the alert and result, the restaurant and the
     * favourite flag, using NEW_TASK from the context.
     */
    override fun showAvailabilityAlertCelebratory(
        tablesAvailableAlert: AvailabilityAlertDto,
        availabilityResult: AvailabilityResult
    ) {
        context?.let {
            it.startActivity(
                CreateAvailabilityAlertActivity.startCelebratory(it, tablesAvailableAlert, availabilityResult)
                    .putExtra("restaurant", presenter.restaurant as Parcelable?)
                    .putExtra("isFavoriteRestaurant", presenter.isFavoriteRestaurant)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * A single-button dialog: the link text is hidden and only the action text is set.
     */
    override fun showAvailabilityAlertMissedIt() {
        context?.let {
            val dialogView = View.inflate(it, R.layout.alert_dialog_action, null)

            val icon = dialogView.findViewById<ImageView>(R.id.icon)
            val title = dialogView.findViewById<TextView>(R.id.title)
            val linkText = dialogView.findViewById<TextView>(R.id.link_text)
            val description = dialogView.findViewById<TextView>(R.id.description)
            val buttonText = dialogView.findViewById<TextView>(R.id.button_text)

            icon.setImageResource(R.drawable.availability_alert_missed_it_icon)
            icon.visibility = View.VISIBLE

            linkText.visibility = View.GONE
            title.text = getString(R.string.alert_missed_it_title)
            description.text = getString(R.string.alert_missed_it_description)
            buttonText.text = getString(R.string.alert_missed_it_button)

            AlertHelper.showImageAndActionDialog(
                it,
                dialogView,
                null,
                buttonText,
                null
            )
        }
    }

    /**
     * Only four header string ids are recognised, and any other id leaves the header empty.
     */
    override fun showTakeoutSection(
        @StringRes headerResId: Int,
        firstAvailablePickupTime: Date?,
        takeoutMenuItems: List<TakeoutMenuItem>?,
        @StringRes ctaButtonTextResId: Int
    ) {
        val headerText: CharSequence? = when (headerResId) {
            // Pick up within a number of minutes
            R.string.takeout_takes_about_x_minutes -> {
                if (firstAvailablePickupTime != null) {
                    // The number of minutes runs from now to the first pickup. For example, a
                    // pickup 25 minutes away inserts "25", and the result is parsed as HTML.
                    HtmlCompat.fromHtml(
                        getString(headerResId, DateTimeUtils.minutesBetween(Date(), firstAvailablePickupTime).toString()),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else null
            }

            // Pick up starting at a given time
            R.string.takeout_pickup_starting_at_x -> {
                if (firstAvailablePickupTime != null) getString(headerResId, OtDateFormatter.getTimeFormat(firstAvailablePickupTime)) else null
            }

            // Closed now
            R.string.takeout_closed,

                // Pick up Today
            R.string.takeout_pickup_today_all_day ->
                getString(headerResId)

            else -> null
        }

        // A null or empty header hides the header view. A non-empty one sets the text but does not
        // change its visibility.
        if (headerText.isNullOrEmpty()) {
            view!!.findViewById<TextViewWithIcon>(R.id.profile_takeout_header).visibility = View.GONE
        } else {
            view!!.findViewById<TextViewWithIcon>(R.id.profile_takeout_header).text = headerText
        }

        // With no menu items, the recycler view keeps its current adapter and visibility.
        takeoutMenuItems?.let { items ->
            val adapter = TakeoutMenuAdapter(true, false, object : OnItemSelectedListener {
                override fun onItemSelected(item: TakeoutMenuItem) {
                    presenter.onTakeoutItemClicked(item)
                }
            }).apply { setItems(items) }

            view!!.findViewById<RecyclerView>(R.id.profile_takeout_recycler_view).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.profile_takeout_recycler_view).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            view!!.findViewById<RecyclerView>(R.id.profile_takeout_recycler_view).visibility = View.VISIBLE
        }

        view!!.findViewById<TextView>(R.id.profile_takeout_cta).text = getString(ctaButtonTextResId)

        view!!.findViewById<TextView>(R.id.profile_takeout_cta).setOnClickListener {
            presenter.onTakeoutCtaClicked()
        }

        view!!.findViewById<LinearLayout>(R.id.profile_takeout_section).visibility = View.VISIBLE
    }

    /**
     * Opens the experience on its first available date, if there is one. With no source given, it
     * defaults to REST_PROFILE.
     */
    override fun startExperienceDetail(experience: ExperienceItemDto, restaurantSource: RestaurantSource?) {
        context?.let { context ->
            context.run {
                val id = experience.id
                val hostId = experience.host?.id
                val firstAvailabilityDate = experience.availabilities?.firstOrNull()?.date
                val source = restaurantSource
                    ?: RestaurantSource.REST_PROFILE

                ExperienceDetailActivity.start(
                    context = this,
                    experienceId = id,
                    hostId = hostId,
                    selectedDate = firstAvailabilityDate,
                    restaurantSource = source
                ).let {
                    startActivity(it)
                }
            }
        }
    }

    override fun startTakeoutMenu(
        restaurant: Restaurant,
        takeoutMenus: ArrayList<TakeoutMenuDto>,
        takeoutSummary: TakeoutAvailabilitySummaryDto?,
        selectedTakeoutMenuItem: TakeoutMenuItemDto?,
        availabilityToken: String?
    ) {
        context?.let {
            startActivity(
                TakeoutMenuActivity.start(
                    context = it,
                    restaurant = restaurant,
                    takeoutMenus = takeoutMenus,
                    takeoutSummary = takeoutSummary,
                    selectedMenuItem = selectedTakeoutMenuItem,
                    takeoutToken = availabilityToken
                )
            )
        }
    }

    /**
     * Without a context the error is not shown.
     */
    override fun showGenericError() {
        context?.let { context ->
            AlertHelper.alertMsg(context, getString(R.string.generic_error_message))
        }
    }

    /**
     * While a search runs, the slots show the search state, the other availability views are
     * hidden, and the date button is made invisible and disabled so it cannot start another
     * change.
     */
    override fun setTableSearchProgressMode() {
        view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSearchMode()
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.reservations_not_available_view).visibility = View.GONE
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.next_available_row).visibility = View.GONE
        offersFragment?.userVisibleHint = false
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).visibility =
            View.INVISIBLE
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).isEnabled = false
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.ticket_info_container)
            .visibility = View.GONE
    }

    /**
     * Results mode turns stickiness back on and re-shows the date button and the next-available
     * row that progress mode hid.
     */
    fun setTableSearchResultsMode() {
        scrollView?.setShouldStick(true)
        view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel).setResultsMode()
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.reservations_not_available_view).visibility = View.GONE
        view!!.findViewById<View>(R.id.availability_section).findViewById<LinearLayout>(R.id.next_available_row).visibility = View.VISIBLE
        offersFragment?.userVisibleHint = true
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).visibility =
            View.VISIBLE
        view!!.findViewById<View>(R.id.availability_section).findViewById<DTPButton>(R.id.dtp_button).isEnabled = true
    }

    /**
     * Stickiness is turned off first and back on only in the waitlist branch below.
     */
    fun setTableSearchErrorMode(message: String) {
        scrollView?.setShouldStick(false)
        val checkSupportsOnlineWaitlist = presenter.restaurantAvailability?.hasOnlineWaitlistEnabled() ?: false

        // The cutoff check also passes for waitlist-only restaurants.
        val checkWithinCutoffTime = (presenter.restaurantAvailability?.withinWaitlistCutoff() ?: false)
            .or(presenter.restaurantAvailability?.isWaitlistOnly == true)

        // Remove the time slots
        view!!.findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            ?.run {
                setErrorMode(message, presenter.availabilityResult, presenter.isEligibleForAvailabilityAlerts)
            }

        offersFragment?.userVisibleHint = false

        view!!.findViewById<View>(R.id.availability_section)
            .findViewById<DTPButton>(R.id.dtp_button)
            ?.apply {
                visibility = View.VISIBLE
                isEnabled = true
            }

        // The unavailable header applies only when online waitlist is supported and the restaurant
        // is within the cutoff or waitlist-only.
        if (checkSupportsOnlineWaitlist && checkWithinCutoffTime) {
            // If the message header is available display it
            val headerResId = presenter.restaurantAvailability?.takeIf { !it.isWaitlistOnly }
                ?.let {
                    ReservationStringResolver.getHeaderForTimeSlots(presenter.restaurantAvailability)
                }

            // If header is available, set the text and show the no reservation view
            headerResId?.let {
                view!!
                    .findViewById<View>(R.id.availability_section)
                    .findViewById<TextView>(R.id.reservations_not_available_text_view)
                    ?.setText(it)

                // set subtext under header
                val subText = ReservationStringResolver.getReservationsUnavailableError(presenter.restaurantAvailability)
                view!!
                    .findViewById<View>(R.id.availability_section)
                    .findViewById<TextView>(R.id.reservations_not_available_subtext_text_view)
                    ?.setText(subText)

                view!!
                    .findViewById<View>(R.id.availability_section)
                    .findViewById<LinearLayout>(R.id.reservations_not_available_view)
                    ?.run { visibility = View.VISIBLE }
            }

            // Keep the section sticky and refresh the waitlist messaging
            scrollView?.setShouldStick(true)
            presenter.updateWaitlistMessaging()
        }

        view!!
            .findViewById<View>(R.id.availability_section)
            .findViewById<LinearLayout>(R.id.ticket_info_container)
            ?.run {
                visibility = View.GONE
            }
    }

    /**
     * A null or blank phone does nothing. Otherwise a dial intent is built from the dialable
     * number with a plus prefix.
     */
    public override fun startCallRestaurant() {
        presenter.restaurant?.run {
            if (phone.isNullOrBlank()) return

            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:+$dialablePhoneNumber")
            }
            // Only start the dialer when an app on the device can handle it
            val packageManager = activity?.packageManager
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Shows a confirmation dialog first. Only the continue button opens the URL with ACTION_VIEW,
     * and cancel comes from the link text.
     */
    override fun startDirectOrder(url: String) {
        context?.let {
            val dialogView = View.inflate(it, R.layout.alert_dialog_action, null)

            val icon = dialogView.findViewById<ImageView>(R.id.icon)
            val title = dialogView.findViewById<TextView>(R.id.title)
            val linkText = dialogView.findViewById<TextView>(R.id.link_text)
            val description = dialogView.findViewById<TextView>(R.id.description)
            val buttonText = dialogView.findViewById<TextView>(R.id.button_text)

            icon.visibility = View.GONE

            linkText.visibility = View.VISIBLE
            linkText.text = getString(R.string.cancel)

            title.text = getString(R.string.order_without_waiting)
            description.text = getString(R.string.you_are_about_to_order_from_the_restaurants_partner)
            buttonText.text = getString(R.string.continue_button_text)

            AlertHelper.showImageAndActionDialog(
                it,
                dialogView,
                buttonText,
                linkText,
                View.OnClickListener { _ ->
                    it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            )
        }
    }

    /**
     * Tapping is tracked even when the restaurant, booking helper or request is missing, in which
     * case nothing else happens. The !! assertions rely on that early check.
     */
    fun startNextAvailable() {
        if (presenter.restaurant == null ||
            presenter.bookingHelper == null ||
            presenter.availabilityRequest == null
        ) {
            presenter.trackViewNextAvailable()
            return
        }
        context?.let {
            startActivity(
                NextAvailableActivity.getIntent(
                    context = it,
                    restaurant = presenter.restaurant!!,
                    bookingHelper = presenter.bookingHelper!!,
                    availabilityRequest = presenter.availabilityRequest!!,
                    isFavoriteRestaurant = presenter.isFavoriteRestaurant,
                    campaignId = presenter.restaurantAvailability?.campaignId,
                    diningRewardPolicy = presenter.restaurantAvailability?.pointRewardPolicy,
                    behaviorData = behaviorData,
                    modifiedByIntent = presenter.modifiedByIntent
                )
            )
        }
        presenter.trackViewNextAvailable()
    }

    /**
     * Only stores the flag on the presenter. Sections that were already drawn are not refreshed.
     */
    fun setIsFavoriteRestaurant(isFavoriteRestaurant: Boolean) {
        presenter.isFavoriteRestaurant = isFavoriteRestaurant
    }

    /**
     * A swipe-dismissed message is not shown again for as long as the presenter's dismissed flag
     * stays set.
     */
    fun showScarcityMessage(numSlotsLeft: Int) {
        if (!presenter.scarcityMessageDismissed) {
            scarcityMessageSnackbar = buildScarcitySnackbar(numSlotsLeft)?.also {
                it.show()
            }
        }
    }

    /**
     * Returns null when the host container is missing. The message picks its plural form from
     * numSlotsLeft and formats the same number in, so 3 slots gives the plural form with 3.
     */
    fun buildScarcitySnackbar(numSlotsLeft: Int): Snackbar? {
        snackbarView?.let { layout ->
            val msg = resources.getQuantityString(R.plurals.seats_left_scarcity_msg, numSlotsLeft)
            val formattedMsg = String.format(msg, numSlotsLeft)
            return Snackbar.make(layout, formattedMsg, Snackbar.LENGTH_INDEFINITE).addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    super.onDismissed(snackbar, event)
                    // Only a swipe counts as a user dismissal that suppresses later snackbars.
                    // Timeouts and code dismissals do not.
                    if (event == DISMISS_EVENT_SWIPE) {
                        presenter.scarcityMessageDismissed = true
                    }
                }
            }).also {
                context?.let { context ->
                    it.view.setBackgroundColor(ContextCompat.getColor(context, R.color.deep_burgundy))
                    it.setActionTextColor(ContextCompat.getColor(context, R.color.miso))
                    it.view.findViewById<TextView>(com.stripe.android.R.id.snackbar_text).apply {
                        IconUtils.setIconDrawables(
                            this,
                            R.drawable.ic_fontawesome_solid_fire,
                            0,
                            resourceHelperWrapper.getColor(R.color.konbu)
                        )
                        compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.padding_tiny_plus)
                    }

                    // Replaces the scroll view's scroll listener. The first scroll in touch mode
                    // dismisses the snackbar and suppresses later ones.
                    scrollView?.setOnScrollChangeListener(
                        NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
                            val isFromTouch = v?.isInTouchMode == true
                            if (isFromTouch) {
                                dismissScarcityMessage(true)
                            }
                        }
                    )
                }
            }
        }
        return null
    }

    /**
     * Acts only on a snackbar that is shown or queued. The dismissed flag then takes the
     * argument's value, so passing false also clears an earlier suppression.
     */
    override fun dismissScarcityMessage(suppressFurtherInstances: Boolean) {
        scarcityMessageSnackbar?.run {
            if (isShownOrQueued) {
                scarcityMessageSnackbar?.dismiss()
                scarcityMessageSnackbar = null
                presenter.scarcityMessageDismissed = suppressFurtherInstances
            }
        }
    }

    /**
     * A logged-out user goes to login with code 1003. A logged-in user goes straight to
     * confirmation for API partners or an empty queue, and sees the place in line otherwise.
     */
    fun joinWaitlistButtonClicked() {
        val userDetailManager = UserDetailManager.get()
        val userDetails = userDetailManager.user
        if (userDetails.isLoggedIn) {
            // Restaurant API partners and empty waitlists go straight to the reservation confirmation
            val availabilityResult = presenter.availabilityResult
            val displayConfirmReservation = presenter.restaurantAvailability?.type == RestaurantType.RESTAURANT_API_PARTNER ||
                availabilityResult?.waitlist?.waitingParties.isNullOrEmpty()
            if (!displayConfirmReservation) {
                showPlaceInLine()
            } else {
                launchConfirmReservationForWaitlist()
            }
        } else {
            activity?.let {
                startActivityForResult(
                    PhoneLoginActivity.start(it),
                    1003
                )
            }
        }
    }

    /**
     * A missing result, waitlist or party list is replaced with an empty list. The arguments then
     * carry the requested party size and the most recent quote, which may be null.
     */
    fun launchConfirmReservationForWaitlist() {
        activity?.let {
            val availabilityResult = presenter.availabilityResult
            var waitingParties = availabilityResult?.waitlist?.waitingParties
            if (availabilityResult == null || availabilityResult.waitlist == null || waitingParties == null) {
                waitingParties = ArrayList()
            }

            val bookingHelper = presenter.bookingHelper
            val quote = presenter.availabilityResult?.waitlist?.getRecentQuote()
            val bookingArguments = BookingArguments.buildWaitlistArguments(waitingParties, presenter.requestedPartySize, quote)
            bookingHelper?.launchConfirmationWithDoubleTrouble(it, bookingArguments)
        }
    }

    /**
     * partySize selects the plural form and is also the number formatted into the waitlist status
     * text.
     */
    override fun updateWaitlistMessagingForWaitingParties(partySize: Int) {
        val waitlistText = resources.getQuantityString(R.plurals.currently_waitlisted_count, partySize, partySize)
        view!!.findViewById<View>(R.id.availability_section).findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .setWaitlistStatusText(waitlistText)
    }

    override fun updateWaitlistMessagingForEmptyList() = view!!.findViewById<View>(R.id.availability_section)
        .findViewById<TimeSlotPanel>(R.id.timeslots_panel)
        .setWaitlistStatusText(
            getString(R.string.currently_waitlisted_no_parties_ahead)
        )

    /**
     * Uses the restaurant's custom message for the waitlist's no-time reason. It falls back to the
     * generic text when there is no profile or no custom message.
     */
    override fun showWaitlistErrorMessage() {
        val errorMessage = presenter.restaurantAvailability?.let {
            val reason = presenter.availabilityResult?.waitlistNoTimeReason
            it.getRestaurantCustomMessage(reason)
        } ?: getString(R.string.waitlist_unavailable_text)

        view!!
            .findViewById<View>(R.id.availability_section)
            .findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .setWaitlistErrorText(errorMessage)
    }

    fun getScrollView(): StickyNestedScrollView? = scrollView

    fun seeSimilarClicked() {
        presenter.seeSimilarClicked()
    }

    /**
     * The dialog goes on the activity's fragment manager under DELIVERY_DIALOG_TAG and is skipped
     * when there is no activity.
     */
    override fun showDeliveryPartnerDialog(partner: DeliveryPartner) {
        activity?.supportFragmentManager?.let { fragmentManager ->
            val deliveryDialog = DeliveryPartnerDialogFragment.withDeliveryPartner(partner)
            deliveryDialog.show(fragmentManager, DELIVERY_DIALOG_TAG)
        }
    }

    fun setModifiedByIntent(modified: Boolean?) {
        presenter.modifiedByIntent = modified
    }

    /**
     * Created lazily on first use, so inflateViews gets the same instance each time it sets the
     * adapter's alert listener.
     */
    val availabilityAlertItemClickListener: AvailabilityAlertItemClickListener by lazy {
        object : AvailabilityAlertItemClickListener {
            override fun onAvailabilityAlertClicked() {
                presenter.onSetAlertClicked()
            }
        }
    }

    /**
     * Each slot tap and group tap is sent to the presenter together with the host's behavior data,
     * which may be null.
     */
    private val timeSlotClickListener = object : TimeSlotViewAdapter.SlotClickListener {
        override fun onSlotClick(timeSlot: TimeSlot) =
            presenter.onTimeSlotClicked(timeSlot, behaviorData)

        override fun onSlotGroupClick(slotList: List<TimeSlot>) = presenter.onTimeSlotGroupClicked(slotList, behaviorData)
    }

    /**
     * Shared by the inline experience and delivery partner adapters, so taps in either list reach
     * the presenter.
     */
    private val availabilityCallback: AvailabilityCallback = object : AvailabilityCallback {
        override fun onExperienceSelected(experience: ExperienceItemDto) {
            presenter.onExperienceClicked(experience)
        }

        override fun onPartnerSelected(partner: DeliveryPartner) {
            presenter.onDeliveryPartnerClicked(partner)
        }
    }

    companion object {
        /**
         * Key for the availability request read by initializePresenter from the saved state or the
         * arguments.
         */
        private const val ARG_AVAILABILITY_REQUEST = "restaurantRequest"

        private const val STATE_TRACKED_REST_VIEW = "trackedRestaurantView"
        private const val STATE_SCARCITY_DISMISSED = "scarcityDismissed"

        /**
         * Scarcity threshold: the snackbar appears only when fewer than this many slot items are
         * shown.
         */
        private const val MAX_SLOTS = 10

        private const val DELIVERY_DIALOG_TAG = "deliveryDialog"
        /**
         * Named request codes that onActivityResult matches, next to the literal 1003, 1006 and
         * 1009 also used in this class.
         */
        private const val REQUEST_LOGIN_FOR_PLACE_IN_LINE = 1007

        private const val REQUEST_LOGIN_FOR_VERIFY_CARD = 1000

        private const val EXTRA_BOOKING_HELPER_FILE = "bookingHelperFile"

        private const val SUBMIT_FEEDBACK_REQUEST_CODE = 1008
    }
}
