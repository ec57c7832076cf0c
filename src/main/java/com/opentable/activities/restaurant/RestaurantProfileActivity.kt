/*
 * Shows one restaurant's profile as a ViewPager of up to three pages (profile info, menu,
 * reviews), each page being the view of a fragment found by id in the layout, and hands user
 * actions to RestaurantProfilePresenter. The companion's start methods pack launch data into
 * intent extras, with the availability written to a file and only its reference sent. onCreate
 * lays any saved state over those extras and passes them to initializePresenter; the presenter
 * then calls back through the RestaurantProfileView methods, and setRestaurant inserts or removes
 * tabs and wires the header's tab strip. Favorite toggles go through the presenter and come back
 * as UserFavoritesEvent on EventBus, delivered to onEvent only between onStart and onStop, with a
 * login round trip when the presenter refuses the toggle. The activity also records taps and
 * scroll depth, and drives the takeout cart bar, help footer, redemption banner and safety dialog.
 */
package com.opentable.activities.restaurant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.activities.restaurant.info.RestaurantHeaderFragment
import com.opentable.activities.restaurant.info.RestaurantInfoFragment
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.activities.restaurant.menu.RestaurantDetailMenuFragment
import com.opentable.activities.restaurant.reviews.RestaurantDetailReviewsFragment
import com.opentable.analytics.models.AppPage
import com.opentable.analytics.models.RestaurantProfileBehaviorData
import com.opentable.analytics.util.AnalyticsDataPersister
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.PartnerAttribution
import com.opentable.dataservices.mobilerest.model.Promotion
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.promo.PromoRequest
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.models.User
import com.opentable.deeplink.DeepLinkBuilder
import com.opentable.di.AppComponentHolder
import com.opentable.dialogs.StreetViewFeedbackDialog
import com.opentable.event.UserFavoritesEvent
import com.opentable.helpers.AddressFormatter
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.ReservationStringResolver
import com.opentable.helpers.ReservationStrings
import com.opentable.helpers.UserDetailManager
import com.opentable.login.PhoneLoginActivity
import com.opentable.models.Restaurant
import com.opentable.models.UserFavorites
import com.opentable.mvp.DaggerMVPDiningModeActivity
import com.opentable.otkit.widget.OtToast
import com.opentable.photoupload.service.handleSubmitAttachmentDetailsResult
import com.opentable.takeout.TakeoutCartActivity
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.utils.ABTests
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.IntentUtils
import com.opentable.utils.launchBrowserUrl
import com.opentable.utils.safeLet
import com.opentable.utils.SerializationUtils
import com.opentable.views.DisableableViewPager

import de.greenrobot.event.EventBus

import java.util.Date
import java.util.Locale

import timber.log.Timber

/**
 * Views come from the layout's fragments; state that must outlive a page (ids, tab choice,
 * favorite flag, availability) lives in the presenter, which this class reads and writes directly.
 */
class RestaurantProfileActivity : DaggerMVPDiningModeActivity<RestaurantProfilePresenter>(),
    RestaurantProfileView {

    /**
     * Found by id in onCreate; null when the layout lacks the fragment, and every use is
     * null-safe.
     */
    private var headerFragment: RestaurantHeaderFragment? = null
    /**
     * Each of these three fragments stays found by id for the activity's life;
     * RestProfileTabsPagerAdapter shows their views as pager pages rather than adding fragments
     * itself.
     */
    internal var infoFragment: RestaurantInfoFragment? = null
        private set
    internal var menuFragment: RestaurantDetailMenuFragment? = null
        private set
    internal var reviewsFragment: RestaurantDetailReviewsFragment? = null
        private set
    /**
     * Built in initializeTabs; its availableTabs list is the single source of which tab constant
     * sits at which pager position.
     */
    internal var tabsPagerAdapter: RestProfileTabsPagerAdapter? = null
        private set
    /**
     * Read straight from the presenter on each access, so it reflects whatever initializePresenter
     * stored, with -1 when the extra was absent.
     */
    val searchIndex: Int
        get() = presenter.searchIndex
    /**
     * Defaults to 0 in initializePresenter when the launching intent had no search page.
     */
    val searchPage: Int
        get() = presenter.searchPage
    /**
     * Null until the presenter has availability, either read from the launch file or loaded later.
     */
    val restaurant: RestaurantAvailability?
        get() = presenter.restaurantAvailability

    /**
     * Kept so onStop can dismiss a dialog that showStreetViewDialog left open.
     */
    private var streetViewFeedback: StreetViewFeedbackDialog? = null
    /**
     * Null until onCreateOptionsMenu runs, so setSavedIcon calls made before the menu exists
     * change nothing.
     */
    private var favoriteMenuItem: MenuItem? = null
    /**
     * Created in initializeTabs but attached only when setHeader passes it to the header's tab
     * strip.
     */
    private var tabChangeListener: ViewPager.SimpleOnPageChangeListener? = null

    /**
     * Gathers taps from dispatchTouchEvent and scroll depth from scrollTrackingListener.
     */
    var behaviorData = RestaurantProfileBehaviorData()
        private set

    /**
     * Gives the profile tab its title in getTabTitle, based on the current availability.
     */
    private val reservationStringResolver: ReservationStrings = ReservationStringResolver

    /**
     * Registration here pairs with unregister in onStop, so onEvent receives favorite events only
     * while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * The tab saved below as EXTRA_IMPLIED_TAB uses the same key as EXTRA_TAB_TO_DISPLAY, so after
     * recreation initializePresenter reads the presenter's startUpTab back as the tab to display.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val presenter = presenter
        // Only these fields survive recreation; the restaurant availability, party size, search
        // time and promo data are read again from the launching intent, under these.
        outState.putInt(EXTRA_RESTAURANT_ID, presenter.restaurantId)
        outState.putString(EXTRA_REFERRAL_ID, presenter.refId)
        outState.putString(EXTRA_REST_REF, presenter.restref)
        outState.putString(EXTRA_REST_REF_URL, presenter.restRefUrl)
        outState.putInt(EXTRA_IMPLIED_TAB, presenter.startUpTab)
        outState.putBoolean(EXTRA_FROM_DEEP_LINK, presenter.fromDeepLink)
    }

    /**
     * Pairs with onResume so user changes while paused do not trigger reloads; the listener is
     * added again on resume.
     */
    override fun onPause() {
        super.onPause()
        UserDetailManager.get().removeUserChangeListener(userChangeListener)
    }

    override fun onResume() {
        super.onResume()
        UserDetailManager.get().addUserChangeListener(userChangeListener)
    }

    override fun onStop() {
        super.onStop()
        streetViewFeedback?.dismiss()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Tells the presenter to stop before the superclass tears down, after dropping the user
     * listener.
     */
    override fun onDestroy() {
        // Also removed in onPause; removing twice is expected here, since the listener is added in
        // onPostCreate and again in onResume.
        UserDetailManager.get().removeUserChangeListener(userChangeListener)
        presenter.onStop()
        super.onDestroy()
    }

    /**
     * The window pixel format is set before super.onCreate so it applies before any content is
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFormat(PixelFormat.RGBA_8888)

        super.onCreate(savedInstanceState)
        component.inject(this)

        setContentView(R.layout.rest_detail_restaurant_activity)

        // A saved state is laid over the launching intent's extras, so its keys take precedence and
        // the rest come from the intent; initializePresenter only sets the presenter's values once,
        // while it is not yet initialized.
        if (savedInstanceState != null) {
            initializePresenter(Bundle(intent.extras ?: Bundle()).apply { putAll(savedInstanceState) })
        } else {
            this.intent.extras?.let { initializePresenter(it) }
        }

        // Records this id as viewed on every creation, including recreation, since the id is
        // restored from saved state.
        AnalyticsDataPersister.addRestaurantViewed(presenter.restaurantId.toString())

        val supportFragmentManager = supportFragmentManager

        infoFragment = supportFragmentManager.findFragmentById(R.id.info_fragment) as RestaurantInfoFragment?
        menuFragment = supportFragmentManager.findFragmentById(R.id.menu) as RestaurantDetailMenuFragment?
        reviewsFragment = supportFragmentManager.findFragmentById(R.id.reviews_fragment) as RestaurantDetailReviewsFragment?
        headerFragment = supportFragmentManager.findFragmentById(R.id.rest_header) as RestaurantHeaderFragment?

        infoFragment?.userVisibleHint = false
        menuFragment?.userVisibleHint = false
        reviewsFragment?.userVisibleHint = false

        infoFragment?.setModifiedByIntent(presenter.modifiedByIntent)

        // Tabs are built before the presenter's init so the adapter exists when the presenter
        // later calls insertTab, removeTab or selectTab.
        initializeTabs()
        // Tracks scrolling only on the info page's scroll view; menu and reviews pages are not
        // measured.
        infoFragment?.getScrollView()?.setOnScrollChangeListener(scrollTrackingListener)

        presenter.init()
    }

    /**
     * The user listener added here and in onResume makes any login or logout reload the restaurant
     * details through the presenter.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }

        UserDetailManager.get().addUserChangeListener(userChangeListener)
        // The info page's see-all-reviews link jumps to the reviews tab; nothing happens if that
        // tab is absent.
        infoFragment?.view?.findViewById<View>(R.id.see_all_reviews_text)?.setOnClickListener { selectTab(TAB_REVIEWS) }
        findViewById<ConstraintLayout>(R.id.cart_bottom_bar).setOnClickListener { presenter.onViewCartClicked() }
        presenter.initializeRestaurantDetails()
    }

    override fun onPostResume() {
        super.onPostResume()
        presenter.updateFavoriteFlag()
        // The title is read from the header fragment, which setHeader or updateTitle fill.
        title = headerFragment?.title
    }

    /**
     * From any page other than the profile info, back returns to the first page instead of
     * closing; only on the info page, or before a page is primary, does the activity finish.
     */
    override fun onBackPressed() {
        tabsPagerAdapter?.let {
            if (it.currentFragment != null && it.currentFragment != infoFragment) {
                val pager = findViewById<DisableableViewPager>(R.id.pager)
                pager.currentItem = 0
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * Request 111 hands a street-view result to the presenter; 202 passes the returned data,
     * restaurant id and name to handleSubmitAttachmentDetailsResult; the favorite login result
     * retries the toggle. Each needs RESULT_OK, and the last two also need non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            presenter.handleStreetViewResult()
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK && data != null) {
            this.handleSubmitAttachmentDetailsResult(
                data,
                presenter.restaurantId,
                presenter.restaurantName
            )
        } else if (requestCode == REQUEST_LOGIN_FOR_FAVORITE && resultCode == Activity.RESULT_OK && data != null) {
            handleFavoriteLoginResult()
        }
    }

    /**
     * Counts one tap per finished or cancelled gesture, then always dispatches normally so touch
     * handling is unchanged.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            behaviorData.onTap()
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * The message is always updated, but the slide-in animation and bottom padding are applied
     * only when the bar is not yet visible, so repeated updates do not replay the animation.
     */
    override fun updateTakeoutCartBottomBar(text: String) {
        findViewById<TextView>(R.id.cart_bottom_bar_msg).text = text
        if (findViewById<ConstraintLayout>(R.id.cart_bottom_bar).visibility != View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.cart_bottom_bar).let {
                it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))
                it.visibility = View.VISIBLE
            }
            // Reserves room under the pager while the bar shows; hideTakeoutCartBottomBar sets
            // this padding back to 0.
            findViewById<DisableableViewPager>(R.id.pager).setPadding(
                findViewById<DisableableViewPager>(R.id.pager).paddingStart,
                findViewById<DisableableViewPager>(R.id.pager).paddingTop,
                findViewById<DisableableViewPager>(R.id.pager).paddingEnd,
                resources.getDimensionPixelSize(R.dimen.cart_bar_padding)
            )
        }
    }

    /**
     * Keeps the favorite item so later favorite changes can redraw its icon without a fresh menu
     * inflate.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.new_restaurant_profile_menu, menu)
        favoriteMenuItem = menu.findItem(R.id.favorite)
        setSavedIcon(favoriteMenuItem)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * After invalidateOptionsMenu, this either completes a pending toggle (and clears its flag)
     * or, once favorites have loaded, redraws the star from presenter.isFavorite;
     * initFavoriteInPrepareMenu is not cleared here, so each later prepare redraws the icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        when {
            presenter.loggedInBeforeTogglingFavorite -> {
                toggleFavorite()
                presenter.loggedInBeforeTogglingFavorite = false
            }
            presenter.initFavoriteInPrepareMenu -> {
                setSavedIcon(favoriteMenuItem)
                presenter.loggedInBeforeTogglingFavorite = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Home finishes and still falls through to the superclass result; share records the share with
     * the presenter even when no chooser can be shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            finish()
        } else if (itemId == R.id.favorite) {
            toggleFavorite()
            return true
        } else if (itemId == R.id.share) {
            // Null until the full restaurant has loaded, in which case the item falls through to
            // the superclass handler.
            val sendIntent = shareIntent
            presenter.restaurantShared()
            if (sendIntent?.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(sendIntent, null))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Identifies this screen to the base activity's analytics.
     */
    override fun appPage(): AppPage {
        return AppPage.RESTAURANT_PROFILE
    }

    /**
     * Lets callers collapse the header; does nothing if no header fragment was found.
     */
    fun collapseHeader(listener: RestaurantHeaderFragment.CollapsingHeaderListener) {
        headerFragment?.collapseHeader(listener)
    }

    /**
     * Reads launch or restored extras into the presenter once; the block under initialized is
     * skipped on later calls, but the availability values at the end are copied again on every
     * call.
     */
    fun initializePresenter(extras: Bundle) {
        val currentState = AppComponentHolder.appComponent.globalState().currentStateValue
        if (!presenter.initialized) {
            // Defaults: profile tab, restaurant id -1, the global state's covers as party size,
            // referral id "0", search index -1 and search page 0.
            val tabToDisplay = extras.getInt(EXTRA_TAB_TO_DISPLAY, DEFAULT_TAB)
            val restaurantId = extras.getInt(EXTRA_RESTAURANT_ID, -1)
            val partySize = extras.getInt(EXTRA_PARTYSIZE, currentState.covers)
            val searchTime = extras.getSerializable(EXTRA_SEARCH_TIME) as Date?
            val personalizerQuery = extras.getParcelable<Parcelable>(EXTRA_PERSONALIZER_QUERY) as PersonalizerQuery?
            val restName = extras.getString(EXTRA_RESTAURANT_NAME)
            val refId = extras.getString(EXTRA_REFERRAL_ID, "0")
            val restRef = extras.getString(EXTRA_REST_REF, null)
            val restRefUrl = extras.getString(EXTRA_REST_REF_URL, null)
            val fromDeepLink = extras.getBoolean(EXTRA_FROM_DEEP_LINK, false)
            // Incented search counts only when the country helper has it enabled and the intent
            // asked for it.
            val incentedSearch = CountryHelper.getInstance().isPopEnabled &&
                extras.getBoolean(EXTRA_INCENTED_SEARCH, false)
            val usesPromotedOfferFilter = extras.getBoolean(EXTRA_PROMOTED_OFFER_FILTER)
            val searchIndex = extras.getInt(EXTRA_SEARCH_INDEX, -1)
            val searchPage = extras.getInt(EXTRA_SEARCH_PAGE, 0)
            val promotion = extras.getParcelable(EXTRA_PROMOTION) as Promotion?
            val diningRewardsCardData = extras.getParcelable(EXTRA_DINING_REWARD_DATA) as DiningRewardData?
            val fromAvailabilityAlertNotification = extras.getBoolean(EXTRA_FROM_AVAILABILITY_ALERT_NOTIFICATION)
            // Loads the availability that the start methods wrote to a file; the file reference is
            // absent for starts built from an id or a deep link.
            val restaurantAvailability = SerializationUtils.readExtraFromFile(
                extras.getString(EXTRA_RESTAURANT_FILE),
                RestaurantAvailability::class.java
            )

            presenter.init(
                restaurantId,
                partySize,
                searchTime,
                personalizerQuery,
                restName,
                refId,
                restRef,
                restRefUrl,
                fromDeepLink,
                incentedSearch,
                usesPromotedOfferFilter,
                searchIndex,
                searchPage,
                promotion,
                diningRewardsCardData,
                restaurantAvailability,
                tabToDisplay,
                fromAvailabilityAlertNotification
            )
        }

        // When availability exists, the favorite flag and availability token come from it and the
        // search time is adjusted by the presenter; without availability these keep their prior
        // values.
        presenter.restaurantAvailability?.run {
            presenter.isFavorite = this.isUserFavorite
            presenter.availabilityToken = this.availabilityToken
            presenter.adjustSearchTime()
        }
    }

    /**
     * Tabs are added in the fixed order profile, menu, reviews, so each tab's position is at most
     * its constant.
     */
    fun initializeTabs() {
        tabsPagerAdapter = RestProfileTabsPagerAdapter().apply {
            if (presenter.shouldShowTab(TAB_PROFILE)) {
                availableTabs.add(TAB_PROFILE)
            }
            if (presenter.shouldShowTab(TAB_MENU)) {
                availableTabs.add(TAB_MENU)
            }
            if (presenter.shouldShowTab(TAB_REVIEWS)) {
                availableTabs.add(TAB_REVIEWS)
            }
        }

        tabsPagerAdapter?.notifyDataSetChanged()
        findViewById<DisableableViewPager>(R.id.pager).apply {
            adapter = tabsPagerAdapter
            // Keeps all three pages alive, so switching tabs never asks the adapter to destroy a
            // page.
            offscreenPageLimit = 3
        }

        // Maps a selected position back to its tab constant and reports it with the menu's mode
        // name; ignored before availability exists or when the position is beyond the list.
        tabChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                presenter.restaurantAvailability?.run {
                    tabsPagerAdapter?.availableTabs?.getOrNull(position)?.let { tab ->
                        presenter.onTabSelected(
                            tab,
                            menuFragment?.modeName
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds an availability request for this one restaurant from the presenter's party size,
     * search time and token, then hands it and all referral and promo data to the info fragment.
     */
    fun initializeInfoFragment(restaurantAvailability: RestaurantAvailability) {
        infoFragment?.let { fragment ->
            val rids = ArrayList<String>()
            rids.add(presenter.restaurantId.toString())
            val dto = AvailabilityRequest(
                true,
                presenter.isIncentedSearch,
                presenter.partySize,
                OtDateFormatter.getIso8601FormatToMinutes(presenter.searchTime),
                rids,
                PartnerAttribution("123"),
                presenter.shouldShowTicket(),
                presenter.availabilityToken
            ).apply {
                // Also asks for the next available slot and, when the feature is on, table
                // attributes.
                includeNextAvailable = true
                isRequestAttributeTables = FeatureConfigManager.get().isTableCategoriesEnabled
                restRef = presenter.restref
            }

            fragment.initRestaurantInfoFragment(
                restaurantAvailability,
                dto,
                presenter.refId,
                presenter.restref,
                presenter.restRefUrl,
                presenter.usesPromotedOfferFilter,
                presenter.personalizerQuery,
                presenter.promo,
                presenter.diningRewardData,
                presenter.availabilityAlert,
                presenter.shouldLoadAvailabilityAlert()
            )
        }
    }

    /**
     * Converts availability into a Restaurant for the menu page and shows or hides the menu tab
     * according to the presenter.
     */
    fun initializeMenuFragment(restaurantAvailability: RestaurantAvailability) {
        menuFragment?.let {
            val restaurant = presenter.restaurantMapper.restaurantFrom(restaurantAvailability)
            if (presenter.shouldShowTab(TAB_MENU)) {
                insertTab(TAB_MENU)
                it.setRestaurant(restaurant)
            } else {
                removeTab(TAB_MENU)
            }
        }
    }

    /**
     * The insert position is the tab's own constant when the list is long enough, else the end, so
     * the index always lies between 0 and the list size. With [0, 2], inserting 1 gives position 1
     * and [0, 1, 2]; with [0], inserting 2 gives position 1 and [0, 2].
     */
    fun insertTab(tab: Int) {
        tabsPagerAdapter?.run {
            if (!availableTabs.contains(tab)) {
                val insertPos = if ((availableTabs.size > tab - 1)) tab else availableTabs.size

                availableTabs.add(insertPos, tab)
                notifyDataSetChanged()
                // Setting the adapter again after the change makes the pager rebuild its pages
                // from the updated list.
                findViewById<DisableableViewPager>(R.id.pager)?.adapter = this
            }
        }
    }

    /**
     * Removing a tab that is not listed does nothing; otherwise the pager's adapter is reset, as
     * in insertTab.
     */
    fun removeTab(tab: Int) {
        tabsPagerAdapter?.let { tabsPagerAdapter ->
            val index = tabsPagerAdapter.availableTabs.indexOf(tab)
            if (index >= 0) {
                tabsPagerAdapter.availableTabs.removeAt(index)
                tabsPagerAdapter.notifyDataSetChanged()
                findViewById<DisableableViewPager>(R.id.pager)?.adapter = tabsPagerAdapter
            }
        }
    }

    /**
     * Shows or hides the reviews tab according to the presenter, passing the current availability
     * when shown.
     */
    fun initializeReviewsFragment() {
        reviewsFragment?.let { reviewsFragment ->
            if (presenter.shouldShowTab(TAB_REVIEWS)) {
                insertTab(TAB_REVIEWS)
                reviewsFragment.setRestaurant(presenter.restaurantAvailability)
            } else {
                removeTab(TAB_REVIEWS)
            }
        }
    }

    /**
     * When the presenter refuses the toggle, a phone login starts; onActivityResult then calls
     * handleFavoriteLoginResult, which toggles again once logged in. The progress indicator is
     * turned off in onEvent.
     */
    fun toggleFavorite() {
        showIndeterminateProgressInActionBar(true)
        if (!presenter.toggleFavorite()) {
            startActivityForResult(PhoneLoginActivity.start(this@RestaurantProfileActivity), REQUEST_LOGIN_FOR_FAVORITE)
        } else {
            // RESULT_OK tells the caller that a favorite change was requested from this screen.
            setResult(Activity.RESULT_OK)
        }
    }

    /**
     * Opens the donate URL in a browser and records the donate action with the presenter.
     */
    fun launchDonatePointsLink(donatePointsUrl: String) {
        launchBrowserUrl(donatePointsUrl, this)
        presenter.trackRestaurantHelp("Donate")
    }

    /**
     * The gifts page opens only when some app can handle the URL, but the gift-card action is
     * recorded either way.
     */
    fun launchGiftsLink(giftsUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(giftsUrl))
        if (IntentUtils.isIntentAvailable(this@RestaurantProfileActivity, intent)) {
            startActivity(intent)
        }
        presenter.trackRestaurantHelp("Gift Card")
    }

    /**
     * Stores the seen flag asynchronously; nothing is stored if the shared preferences are
     * unavailable.
     */
    fun setPrefSeenSafetyPrecautionsDialog() {
        OpenTableApplication.getSharedPreferences()
            ?.edit()
            ?.putBoolean(PREF_RESTAURANT_SAFETY_PRECAUTIONS_DIALOG_VIEWED, true)
            ?.apply()
    }

    /**
     * Built only after the presenter has loaded the full restaurant; the text holds a heading,
     * name, envelope address and a sharing URL derived from the non-natural URL.
     */
    val shareIntent: Intent?
        get() {
            val availability = presenter.restaurantAvailability
            var share: Intent? = null

            availability?.let {
                val account = if (presenter.hasLoadedFullRestaurant) it else null
                account?.let {
                    val restRestaurantRawName = it.name
                    val restaurantUrl = DeepLinkBuilder.addSharingUrlParams(it.nonNaturalUrl)

                    val shareBodyText = """
	${getString(R.string.checkout_rest_profile)}
	$restRestaurantRawName
	${AddressFormatter.getEnvelopeAddress(presenter.restaurantAvailability)}
	$restaurantUrl
	""".trimIndent()
                    val builder = ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setSubject(getString(R.string.share_rest, restRestaurantRawName))
                        .setText(shareBodyText)
                    share = builder.intent
                }
            }

            return share
        }

    /**
     * Any change of user reloads restaurant details, so favorite state and user-specific data
     * follow the new account.
     */
    private val userChangeListener = object : UserDetailManager.UserChangeListener {
        override fun onUserChange(newUserDetails: User) {
            presenter.initializeRestaurantDetails()
        }
    }

    /**
     * Sets the flag that makes onPrepareOptionsMenu redraw the star, and refreshes the info page's
     * listing email UI.
     */
    fun handleFavoriteLoad() {
        presenter.initFavoriteInPrepareMenu = true
        invalidateOptionsMenu()
        infoFragment?.updateListingEmailUi()
    }

    /**
     * A message is shown only when the change type agrees with the favorite flag already updated
     * by setFavoriteValue: ADD with a favorite, REMOVE without one. Any other combination,
     * including a null type, is logged with rid, type and flag instead.
     */
    fun handleSavedChange(event: UserFavoritesEvent) {
        // change icon
        setSavedIcon(favoriteMenuItem)
        val message: String?

        message = when (event.changeType) {
            UserFavoritesEvent.ChangeType.ADD -> if (presenter.isFavorite) {
                getString(R.string.favorites_added, presenter.restaurantName)
            } else null

            UserFavoritesEvent.ChangeType.REMOVE -> if (!presenter.isFavorite) {
                getString(R.string.favorites_removed, presenter.restaurantName)
            } else null

            else -> null
        }
        if (message.isNullOrEmpty()) {
            val restString = if (event.changeType != null) event.changeType.toString() else "null"
            val errorMessage = java.lang.String.format(
                Locale.US,
                "Error changing favorite for rid: %d changeType: %s isFavorite: %b",
                presenter.restaurantId,
                restString,
                presenter.isFavorite
            )
            Timber.e(Exception(errorMessage))
        } else {
            val snackBar = Snackbar.make(
                findViewById(R.id.activity_rest_detail),
                message,
                Snackbar.LENGTH_SHORT
            )
            snackBar.show()
        }
    }

    /**
     * Starting the delayed transition before hiding the footer makes the removal play as a 150 ms
     * slide instead of a jump.
     */
    fun dismissHelpRestaurantFooter(footer: View) {
        val slideTransition = Slide().apply {
            duration = 150
            addTarget(R.id.rest_detail_help_footer)
        }

        TransitionManager.beginDelayedTransition(
            findViewById(R.id.activity_rest_detail) as ViewGroup,
            slideTransition
        )

        footer.visibility = View.GONE

        presenter.restaurantHelpAction("Dismissed")
    }

    /**
     * Derives the favorite flag from the event's favorites list for this restaurant id, then
     * passes it to the info page.
     */
    fun setFavoriteValue(event: UserFavoritesEvent) {
        presenter.isFavorite =
            UserFavorites.getInstance()
                .isFavorite(event.favorites, presenter.restaurantId)
        infoFragment?.setIsFavoriteRestaurant(presenter.isFavorite)
    }

    /**
     * The dialog is kept so onStop can dismiss it.
     */
    override fun showStreetViewDialog() {
        streetViewFeedback = StreetViewFeedbackDialog(this, presenter.restaurantAvailability)
        streetViewFeedback?.show()
    }

    /**
     * Forwards to the info fragment's presenter; does nothing when either is missing.
     */
    override fun showAvailabilityAlert(availabilityAlertDto: AvailabilityAlertDto) {
        infoFragment?.presenter?.showAvailabilityAlert(availabilityAlertDto)
    }

    override fun hideAvailabilityAlert() {
        infoFragment?.presenter?.hideAvailabilityAlert()
    }

    /**
     * Showing clears the bar message before fading the progress in; both animations keep their end
     * alpha.
     */
    override fun showProgressCartBottomBar(display: Boolean) {
        if (display) {
            findViewById<TextView>(R.id.cart_bottom_bar_msg).text = ""
            findViewById<ProgressBar>(R.id.cart_bottom_bar_progress).startAnimation(
                cartLoadingProgressFadeInAnimation
            )
        } else {
            findViewById<ProgressBar>(R.id.cart_bottom_bar_progress).startAnimation(
                cartLoadingProgressFadeOutAnimation
            )
        }
    }

    /**
     * Slides the bar out and removes the pager padding added by updateTakeoutCartBottomBar.
     */
    override fun hideTakeoutCartBottomBar() {
        findViewById<ConstraintLayout>(R.id.cart_bottom_bar).let {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom))
            it.visibility = View.GONE
        }
        findViewById<DisableableViewPager>(R.id.pager).setPadding(
            findViewById<DisableableViewPager>(R.id.pager).paddingStart,
            findViewById<DisableableViewPager>(R.id.pager).paddingTop,
            findViewById<DisableableViewPager>(R.id.pager).paddingEnd,
            0
        )
    }

    /**
     * Opens the takeout cart with the chosen pickup slot, lead time, menus and token; nothing is
     * kept here.
     */
    override fun startTakeoutCart(
        restaurant: Restaurant,
        selectedPickupTimeSlot: TimeSlot,
        leadTime: Int,
        takeoutAvailabilitySummary: TakeoutAvailabilitySummaryDto,
        menus: ArrayList<TakeoutMenuDto>,
        availabilityToken: String?
    ) {
        startActivity(
            TakeoutCartActivity.start(
                this,
                restaurant,
                selectedPickupTimeSlot,
                leadTime,
                takeoutAvailabilitySummary,
                menus,
                availabilityToken
            )
        )
    }

    /**
     * Toggles only if the login really produced a logged-in user; otherwise shows the
     * missing-token message.
     */
    fun handleFavoriteLoginResult() {
        if (presenter.user.isLoggedIn) {
            toggleFavorite()
        } else {
            Snackbar.make(
                findViewById(R.id.activity_rest_detail),
                getString(R.string.favorites_error_null_token_message),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Picks the selected or unselected star from presenter.isFavorite and tints it with the
     * highlight color; a null item leaves the menu unchanged.
     */
    fun setSavedIcon(item: MenuItem?) {
        val star = ContextCompat.getDrawable(
            this,
            if (presenter.isFavorite) R.drawable.ic_fav_select else R.drawable.ic_fav_unselect
        )?.apply {
            setTint(ContextCompat.getColor(this@RestaurantProfileActivity, R.color.dining_mode__highlight))
        }

        item?.icon = star
    }

    /**
     * Shown only when loyalty redemption is enabled, the query has a reward token and availability
     * exists; the message depends on whether any slot carries a redemption tier.
     */
    fun showRedemptionBanner() {
        val featureConfig = FeatureConfigManager.get()
        if (featureConfig.isLoyaltyRedemptionEnabled) {
            if (presenter.personalizerQuery?.rewardToken != null) {
                val pointsAvailable = findViewById<TextView>(R.id.points_available)
                val banner = findViewById<View>(R.id.points_redemption_banner)
                presenter.restaurantAvailability?.availability?.let { availability ->
                    var msg = R.string.points_redemption_info
                    if (availability.hasSlotWithRedemptionTier()) {
                        msg = R.string.reserve_now_to_redeem_points_available
                    }
                    pointsAvailable.setText(msg)
                    banner.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows a plain alert whose OK button has no further effect.
     */
    override fun showErrorMessage(errMsg: String) {
        AlertHelper.alertMsg(this, null, errMsg, ShowErrorMessageCallback())
    }

    /**
     * Nothing is shown once the activity is finishing. For ADD, REMOVE and ADD_NOTIFICATION a
     * retry action is added: notification errors re-add the listing notification, the other two
     * toggle the favorite again.
     */
    override fun showErrorToast(errMsg: String, changeType: UserFavoritesEvent.ChangeType) {
        if (!isFinishing) {
            val snackBar = Snackbar.make(findViewById(R.id.activity_rest_detail), errMsg, Snackbar.LENGTH_LONG)
            if ((changeType === UserFavoritesEvent.ChangeType.ADD) || (changeType === UserFavoritesEvent.ChangeType.REMOVE) || (changeType === UserFavoritesEvent.ChangeType.ADD_NOTIFICATION)) {
                val labelRetry = getString(R.string.retry).toUpperCase(Locale.getDefault())

                snackBar.setAction(labelRetry) {
                    if (changeType === UserFavoritesEvent.ChangeType.ADD_NOTIFICATION) {
                        infoFragment?.addListingNotification()
                    } else {
                        toggleFavorite()
                    }
                }
            }

            snackBar.show()
        }
    }

    /**
     * Returns early unless the presenter allows the footer and at least one of the donate or gifts
     * URLs is non-empty; the viewed event is recorded only when the footer will be set up.
     */
    override fun initializeRestaurantHelp() {
        val hasDonateUrl = presenter.restaurantAvailability?.donateUrl?.isNotEmpty() ?: false
        val hasGiftsUrl = presenter.restaurantAvailability?.giftsUrl?.isNotEmpty() ?: false

        if (!presenter.showRestaurantHelpFooter() || !(hasDonateUrl || hasGiftsUrl)) {
            return
        }

        presenter.restaurantHelpViewed()
        val footer = findViewById<View>(R.id.rest_detail_help_footer)
        val description = findViewById<TextView>(R.id.rest_detail_help_description)
        val giftCard = findViewById<TextView>(R.id.rest_detail_gift_card)
        val donate = findViewById<TextView>(R.id.rest_detail_donate)
        val dismiss = findViewById<View>(R.id.rest_detail_dismiss)

        try {
            // A missing URL hides its button; a present one opens it on click.
            presenter.restaurantAvailability?.donateUrl?.let { donateUrl ->
                donate.setOnClickListener { launchDonatePointsLink(donateUrl) }
            } ?: run { donate.visibility = View.GONE }

            presenter.restaurantAvailability?.giftsUrl?.let {
                giftCard.setOnClickListener { _ -> launchGiftsLink(it) }
            } ?: run { giftCard.visibility = View.GONE }

            // When both URLs exist, the description uses the donate wording.
            description.text = when {
                hasDonateUrl -> getString(R.string.rid_has_donate_url, presenter.restaurantName)
                else -> getString(R.string.rid_has_gift_card, presenter.restaurantName)
            }

            dismiss.setOnClickListener { dismissHelpRestaurantFooter(footer) }
            footer.visibility = View.VISIBLE
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The issuing-entity text is located in the formatted message and set bold. The seen flag is
     * stored right after the dialog is shown, whether or not the user then acts on it.
     */
    override fun initializeSafetyPrecautionsDialog() {
        if (presenter.showSafetyPrecautionsDialog()) {
            val issuingEntity = getString(R.string.about_the_restaurant)
            val rawDialogMessage = getString(R.string.safety_precautions_dialog_message, issuingEntity)

            val dialogMessage = SpannableString(rawDialogMessage)

            // bold the issuing entity in the dialog message
            val issuingEntityStartIndex = dialogMessage.indexOf(issuingEntity)
            val issuingEntityEndIndex = issuingEntityStartIndex + issuingEntity.length
            dialogMessage.setSpan(
                StyleSpan(Typeface.BOLD),
                issuingEntityStartIndex, issuingEntityEndIndex, 0
            )

            val dialogView = View.inflate(this@RestaurantProfileActivity, R.layout.dialog_image_action, null)
            val imageView: View = dialogView.findViewById(R.id.image_action_dialog_image)
            val closeIcon: View = dialogView.findViewById(R.id.image_action_dialog_close_icon)
            val messageView = dialogView.findViewById<TextView>(R.id.image_action_dialog_message)
            val actionText = dialogView.findViewById<TextView>(R.id.image_action_dialog_action)
            messageView.text = dialogMessage
            actionText.text = getString(R.string.safety_precautions_dialog_cta)
            AlertHelper.showImageAndActionDialog(
                this@RestaurantProfileActivity,
                dialogView,
                imageView,
                closeIcon,
                { presenter.onShowSafetyPrecautionsCtaClicked() },
                { presenter.onShowSafetyPrecautionsDialogDismissed() }
            )

            // remember that the dialog has been shown
            setPrefSeenSafetyPrecautionsDialog()
        }
    }

    /**
     * Scrolls the info page to the top offset of its menu section view; does nothing unless both
     * that view and the scroll view exist.
     */
    override fun scrollToSafetyPrecautions() {
        val menuView = infoFragment?.childFragmentManager?.findFragmentById(R.id.menu_section_fragment)?.view

        safeLet(menuView, infoFragment?.getScrollView()) { menuTop, scrollView ->
            scrollView.smoothScrollTo(0, menuTop.top)
        }
    }

    /**
     * Shows the error toast and closes the screen.
     */
    override fun showGroceryNotSupportedAlert() {
        OtToast.makeError(this, getString(R.string.grocery_toast__error), Toast.LENGTH_LONG).show()
        finish()
    }

    /*******************************************************************************************************************
     * For Presenter
     */

    override fun setRestaurant(restaurant: RestaurantAvailability) {
        // Menu and reviews run first because they insert or remove tabs; the header is set last so
        // it wires its tab strip to the final tab list and can select the startup tab.
        initializeMenuFragment(restaurant)
        initializeReviewsFragment()
        initializeInfoFragment(restaurant)
        setHeader(restaurant)

        // Rebuilds the menu so share and favorite reflect the loaded restaurant.
        invalidateOptionsMenu()
        showRedemptionBanner()
    }

    /**
     * After filling the header, wires its tab strip to the pager with the page listener, then
     * selects the startup tab unless it is UNKNOWN.
     */
    override fun setHeader(restaurant: RestaurantAvailability) {
        headerFragment?.run {
            setRestaurantHeader(restaurant)
            wireUpTabStrip(findViewById(R.id.pager), tabChangeListener)

            // imply the tab to display, if there is one
            presenter.startUpTab.takeIf { it != UNKNOWN }?.apply {
                selectTab(this)
            }
        }
    }

    /**
     * Updates only the header fragment's title; the activity title picks it up in onPostResume.
     */
    override fun updateTitle(title: String) {
        headerFragment?.let {
            it.setTitle(title)
        }
    }

    /**
     * Refreshes the listing email UI unless the activity is finishing.
     */
    override fun handleAddNotificationError() {
        if (!isFinishing) {
            infoFragment?.updateListingEmailUi()
        }
    }

    /*******************************************************************************************************************
     * End For Presenter
     */

    fun onEvent(userFavoritesEvent: UserFavoritesEvent) {
        // Every favorites event ends the progress shown by toggleFavorite, whether it succeeded or
        // failed.
        showIndeterminateProgressInActionBar(false)

        val error = userFavoritesEvent.error
        val changeType = userFavoritesEvent.changeType

        // On error the presenter handles it and the favorite flag is left unchanged.
        error?.run {
            presenter.handleFavoritesError(this, changeType)
            return
        }

        setFavoriteValue(userFavoritesEvent)

        // ADD and REMOVE show a confirmation; LOAD and ADD_NOTIFICATION redraw the star and
        // listing email UI; anything else is logged.
        when (changeType) {
            UserFavoritesEvent.ChangeType.ADD,
            UserFavoritesEvent.ChangeType.REMOVE -> handleSavedChange(userFavoritesEvent)

            UserFavoritesEvent.ChangeType.LOAD,
            UserFavoritesEvent.ChangeType.ADD_NOTIFICATION -> handleFavoriteLoad()

            else -> Timber.e(
                Exception(
                    java.lang.String.format(
                        Locale.US,
                        "UserFavorites onEvent called with an unknown changeType: %s",
                        changeType
                    )
                )
            )
        }
    }

    /**
     * Each animation set is built on first access by its initializer class and then reused.
     */
    val cartLoadingProgressFadeInAnimation: AnimationSet by lazy(CartLoadingProgressFadeInAnimation(this))

    val cartLoadingProgressFadeOutAnimation: AnimationSet by lazy(CartLoadingProgressFadeOutAnimation(this))

    /**
     * Keeps the deepest scroll offset seen. The measured content height is taken on the first
     * scroll and again whenever the deepest offset passes it: at scrollY 300 with nothing
     * recorded, a height of 2000 is stored; at 2100 it is measured again.
     */
    private val scrollTrackingListener: NestedScrollView.OnScrollChangeListener =
        NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            behaviorData.maxScrollDistance = Math.max(behaviorData.maxScrollDistance, scrollY)

            val viewedHeight =
                behaviorData.maxMeasuredHeight // Measured height of the profile content when it was last recorded

            val isScrollingDown = behaviorData.maxScrollDistance > viewedHeight
            // Capture the new height if the user scrolled past the recorded height or if nothing has been recorded yet.
            infoFragment?.getScrollView()?.takeIf { isScrollingDown || viewedHeight == 0 }?.let { scrollView ->
                val profileView = scrollView.getChildAt(0)
                behaviorData.maxMeasuredHeight = profileView.measuredHeight
            }
        }

    /**
     * The matched value, a tab constant, is passed directly to setCurrentItem as the page
     * position; nothing happens when the tab is not listed.
     */
    fun selectTab(tab: Int) {
        tabsPagerAdapter?.run {
            availableTabs.firstOrNull { it == tab }?.let { item ->
                findViewById<DisableableViewPager>(R.id.pager)?.setCurrentItem(item)
            }
        }
    }

    /**
     * Unknown tab constants have no title.
     */
    internal fun getTabTitle(selectedTab: Int): CharSequence? = when (selectedTab) {
        TAB_PROFILE -> reservationStringResolver.getRestProfileTabHeader(presenter.restaurantAvailability)
        TAB_MENU -> getString(R.string.menu)
        TAB_REVIEWS -> getString(R.string.reviews)

        else -> null
    }

    /**
     * Pages are the existing fragment views, not new fragments; availableTabs maps each pager
     * position to a tab constant.
     */
    inner class RestProfileTabsPagerAdapter : PagerAdapter() {
        val availableTabs = ArrayList<Int>()
        var currentFragment: Fragment? = null
            private set

        /**
         * Adds the tab's fragment view to the container only if it is not already there; the
         * fragment must already have a view, or the non-null assertion throws.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val tabIndex = availableTabs[position]
            var view: View? = null
            when (tabIndex) {
                TAB_PROFILE -> view = infoFragment?.view
                TAB_MENU -> view = menuFragment?.view
                TAB_REVIEWS -> view = reviewsFragment?.view
            }
            view?.run {
                val viewInContainer = container.findViewById<View>(id)

                if (viewInContainer == null || container.indexOfChild(this) == -1) {
                    setVisibility(View.VISIBLE)
                    container.addView(this)
                }
            }
            return view!!
        }

        /**
         * When the primary page changes, the old fragment is marked not visible and the new one
         * visible.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            val tabIndex = availableTabs[position]
            var fragment: Fragment? = null

            when (tabIndex) {
                TAB_PROFILE -> fragment = infoFragment
                TAB_MENU -> fragment = menuFragment
                TAB_REVIEWS -> fragment = reviewsFragment
            }

            // Support setting/unsetting fragments visible to triger lifecycle events like: onResume()
            if (fragment !== currentFragment) {
                currentFragment?.userVisibleHint = false
                fragment?.userVisibleHint = true

                currentFragment = fragment
            }
        }

        override fun getCount(): Int {
            return availableTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val tabIndex = availableTabs[position]
            return getTabTitle(tabIndex)
        }

        /**
         * The guard skips visibility updates for positions no longer in the list after a removal;
         * 0, 1 and 2 are TAB_PROFILE, TAB_MENU and TAB_REVIEWS. The view is always removed from
         * the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (availableTabs.size > position) {
                // Support setting/unsetting fragments visible to triger lifecycle events like: onResume()
                when (availableTabs[position]) {
                    0 -> infoFragment?.userVisibleHint = false
                    1 -> menuFragment?.userVisibleHint = false
                    2 -> reviewsFragment?.userVisibleHint = false
                    else -> {
                    }
                }
            }

            (`object` as View).apply {
                container.removeView(this)
            }
        }

        /**
         * The object returned by instantiateItem is the page view itself, so identity is the
         * match.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Lets other code replace the menu fragment used for the menu tab.
     */
    fun setMenuFragment(menuFragment: RestaurantDetailMenuFragment?) {
        this.menuFragment = menuFragment
    }

    /**
     * Writes straight into the presenter, which the restaurant property and getAvailability read
     * back.
     */
    fun setRestaurantAvailability(restaurantAvailability: RestaurantAvailability?) {
        presenter.restaurantAvailability = restaurantAvailability
    }

    fun getAvailability(): RestaurantAvailability? = presenter.restaurantAvailability

    companion object {
        /**
         * UNKNOWN marks no startup tab; the three tab constants double as the preferred pager
         * positions in insertTab.
         */
        const val UNKNOWN = -1
        const val TAB_PROFILE = 0
        const val TAB_MENU = 1
        const val TAB_REVIEWS = 2

        const val EXTRA_FROM_DEEP_LINK = "fromDeepLink"
        const val EXTRA_LOADED_FULL_REST = "hasLoadedFullRestaurant"
        const val EXTRA_DINING_REWARD_DATA = "diningRewardsCardData"
        const val EXTRA_SEARCH_INDEX = "searchIndex"
        const val EXTRA_SEARCH_PAGE = "searchPage"
        const val EXTRA_BEHAVIOR_DATA = "behaviorData"

        const val REQUEST_LOGIN_FOR_FAVORITE = 1005
        const val REQUEST_LOGIN_FOR_LISTING_NOTIFICATION = 1006
        const val REQUEST_REFRESH_ON_OK = 1008
        const val REQUEST_LOGIN_FOR_AVAILABILITY_ALERT = 1009

        // Flag stored in a [SharedPreferences] file, indicating that the "Restaurant Safety Precautions" dialog has been
        // viewed.
        const val PREF_RESTAURANT_SAFETY_PRECAUTIONS_DIALOG_VIEWED = "RestaurantSafetyPrecautionsDialogViewed"

        /**
         * File name under which startWithInitialAvailability writes the availability for the
         * launched activity.
         */
        const val RESTAURANT_AVAILABILITY_FILE = "RestaurantProfileActivityRestaurantAvailability"

        private const val EXTRA_INCENTED_SEARCH = "incentedSearch"
        private const val EXTRA_REFERRAL_ID = "reservationReferralId"
        /**
         * The key contains a space and must match exactly wherever this extra is read or written.
         */
        private const val EXTRA_REST_REF = "rest ref"
        private const val EXTRA_REST_REF_URL = "restRefUrl"
        private const val EXTRA_SEARCH_TIME = "searchTime"
        private const val EXTRA_PARTYSIZE = "partySize"
        private const val EXTRA_RESTAURANT_NAME = "restaurantName"
        private const val EXTRA_PERSONALIZER_QUERY = "PersonalizerQuery"
        private const val EXTRA_RESTAURANT_ID = "restaurantId"
        private const val EXTRA_TAB_TO_DISPLAY = "restaurantTab"
        /**
         * Same key as EXTRA_TAB_TO_DISPLAY, so a value stored under either name is read as the tab
         * to display.
         */
        private const val EXTRA_IMPLIED_TAB = "restaurantTab"
        private const val DEFAULT_TAB = TAB_PROFILE
        private const val EXTRA_PROMOTED_OFFER_FILTER = "usesPromotedOfferFilter"
        private const val EXTRA_PROMOTION = "promotion"
        private const val EXTRA_RESTAURANT_FILE = "restaurantFile"
        private const val EXTRA_FROM_AVAILABILITY_ALERT_NOTIFICATION = "fromAvailabilityAlertNotification"

        /**
         * The availability goes into a file so the intent carries only its reference, along with
         * its id, name and search context; the other values default to no incentive, no query, no
         * reward data and no search position.
         */
        @JvmStatic
        @JvmOverloads
        fun startWithInitialAvailability(
            context: Context?,
            restaurantAvailability: RestaurantAvailability?,
            incentedSearch: Boolean = false,
            personalizerQuery: PersonalizerQuery? = null,
            diningRewardsCardData: DiningRewardData? = null,
            usePromoOfferFilter: Boolean = false,
            searchIndex: Int = UNKNOWN,
            searchPage: Int = 0
        ): Intent {
            ABTests.recordTest(ABTests.Test.RESTAURANT_PROFILE)
            // The availability is written to a file and the intent carries the file reference.
            return run {
                Intent(context, RestaurantProfileActivity::class.java).apply {
                    putExtra(
                        EXTRA_RESTAURANT_FILE,
                        SerializationUtils.writeExtraToFile(restaurantAvailability, RESTAURANT_AVAILABILITY_FILE)
                    )
                    putExtra(EXTRA_RESTAURANT_ID, restaurantAvailability?.id)
                    putExtra(EXTRA_RESTAURANT_NAME, restaurantAvailability?.name)
                    putExtra(EXTRA_INCENTED_SEARCH, incentedSearch)
                    putExtra(EXTRA_PERSONALIZER_QUERY, personalizerQuery)
                    putExtra(EXTRA_INCENTED_SEARCH, incentedSearch)
                    putExtra(EXTRA_PROMOTED_OFFER_FILTER, usePromoOfferFilter)
                    putExtra(EXTRA_SEARCH_INDEX, searchIndex)
                    putExtra(EXTRA_SEARCH_PAGE, searchPage)
                    putExtra(EXTRA_DINING_REWARD_DATA, diningRewardsCardData)
                }
            }
        }

        /** A restaurant picked by name, opened before any of its tables is known. */
        @JvmStatic
        fun startWithoutTable(context: Context, restaurantId: Int, restaurantName: String?, incentedSearch: Boolean): Intent =
            startFromRid(context, restaurantId).putExtra(EXTRA_RESTAURANT_NAME, restaurantName)
                .putExtra(EXTRA_INCENTED_SEARCH, incentedSearch)

        /**
         * Party size and search time are stored only when given, so initializePresenter falls back
         * to the global covers and no search time; a tab below TAB_PROFILE is left out.
         */
        @JvmStatic
        fun startFromRid(
            context: Context,
            restRid: Int,
            searchTime: Date? = null,
            partySize: Int? = null,
            referralId: String? = null,
            restRef: String? = null,
            tabToDisplay: Int = -1
        ): Intent {
            ABTests.recordTest(ABTests.Test.RESTAURANT_PROFILE)
            return run {
                Intent(context, RestaurantProfileActivity::class.java).apply {
                    putExtra(EXTRA_RESTAURANT_ID, restRid)
                    partySize?.run { putExtra(EXTRA_PARTYSIZE, this) }
                    if (tabToDisplay >= TAB_PROFILE) putExtra(EXTRA_TAB_TO_DISPLAY, tabToDisplay)
                    putExtra(EXTRA_REST_REF, restRef)
                    putExtra(EXTRA_REFERRAL_ID, referralId)
                    searchTime?.run { putExtra(EXTRA_SEARCH_TIME, this) }
                }
            }
        }

        /**
         * Marks the start as a deep link; a party size of -1 is left out so the global covers
         * apply.
         */
        @JvmStatic
        fun startFromDeepLink(
            context: Context?,
            restaurantId: Int,
            reservationReferralId: String?,
            searchTime: Date?,
            partySize: Int,
            restRef: String?,
            referral: String?,
            restRefUrl: Uri,
            tabToDisplay: Int
        ): Intent {
            ABTests.recordTest(ABTests.Test.RESTAURANT_PROFILE)
            return run {
                Intent(context, RestaurantProfileActivity::class.java).apply {
                    putExtra(EXTRA_RESTAURANT_ID, restaurantId)
                    putExtra(EXTRA_REFERRAL_ID, reservationReferralId)
                    putExtra(EXTRA_REST_REF, restRef)
                    putExtra(EXTRA_REST_REF_URL, restRefUrl.toString())
                    putExtra(EXTRA_IMPLIED_TAB, tabToDisplay)
                    putExtra(EXTRA_FROM_DEEP_LINK, true)
                    searchTime?.run { putExtra(EXTRA_SEARCH_TIME, this) }
                    partySize.takeIf { it != -1 }?.run { putExtra(EXTRA_PARTYSIZE, this) }
                }
            }
        }

        /**
         * Starts from availability and adds the requested tab to display.
         */
        @JvmStatic
        fun startWithTab(
            context: Context?,
            restaurantAvailability: RestaurantAvailability?,
            tabToDisplay: Int
        ): Intent = startWithInitialAvailability(context, restaurantAvailability).apply {
            // Added after the shared builder.
            putExtra(EXTRA_TAB_TO_DISPLAY, tabToDisplay)
        }

        /**
         * Starts from availability, then adds the promotion and the promo request's referral id,
         * date and party size.
         */
        fun startFromPromo(
            context: Context?,
            restaurantAvailability: RestaurantAvailability?,
            promotion: Promotion?,
            promoRequest: PromoRequest
        ): Intent {
            return startWithInitialAvailability(context, restaurantAvailability).apply {
                putExtra(
                    EXTRA_REFERRAL_ID,
                    promoRequest.refId
                )
                putExtra(EXTRA_PROMOTION, promotion)
                putExtra(
                    EXTRA_SEARCH_TIME,
                    promoRequest.dateTime
                )
                putExtra(
                    EXTRA_PARTYSIZE,
                    promoRequest.partySize
                )
            }
        }
    }
}

/**
 * Used as a lazy initializer: the fade-out runs from full to zero alpha after a resource-defined
 * start offset and keeps its final alpha.
 */
private class CartLoadingProgressFadeOutAnimation(val activity: RestaurantProfileActivity) : Function0<AnimationSet> {
    override fun invoke(): AnimationSet {
        return AnimationSet(true).apply {
            addAnimation(AlphaAnimation(1f, 0f))
            duration = activity.resources.getInteger(R.integer.cart_bar_progress_fade_out).toLong()
            fillAfter = true
            startOffset = activity.resources.getInteger(R.integer.cart_bar_progress_fade_out_start_offset).toLong()
        }
    }
}

/**
 * Used as a lazy initializer: the fade-in runs from zero to full alpha over a resource-defined
 * duration and keeps its final alpha.
 */
private class CartLoadingProgressFadeInAnimation(val activity: RestaurantProfileActivity) : Function0<AnimationSet> {
    override fun invoke(): AnimationSet {
        return AnimationSet(true).apply {
            addAnimation(AlphaAnimation(0f, 1f))
            duration = activity.resources.getInteger(R.integer.cart_bar_progress_fade_in).toLong()
            fillAfter = true
        }
    }
}

/**
 * Alert callback for showErrorMessage; the OK click needs no action here.
 */
private class ShowErrorMessageCallback : AlertHelper.SimpleCallback {
    override fun onOkClick() {
        // do nothing
    }
}
