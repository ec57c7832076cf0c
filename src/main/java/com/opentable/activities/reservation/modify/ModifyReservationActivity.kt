/*
 * Runs the screen where a user changes an existing reservation: time slot, party, table type,
 * offer, phone number and special requests. It is the view half of a presenter pair: widgets pass
 * each edit to the presenter, and the presenter calls back through ModifyReservationView to redraw
 * the time slot panel, table attribute panel, offer sheet and submit button. The presenter must be
 * initialised in onCreate before any view is built, since the views read its reservation,
 * restaurant and theme. The view can start login, request a slot lock or open the wallet card
 * form. Those results, and the strong customer authentication results, return through
 * onActivityResult. openReservationConfirmation hands the modified reservation back to the caller.
 */
package com.opentable.activities.reservation.modify

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.opentable.R
import com.opentable.activities.reservation.DTPButton
import com.opentable.activities.reservation.TableAttributePanel
import com.opentable.activities.restaurant.info.BookingHelper
import com.opentable.activities.restaurant.info.TimeSlotPanel
import com.opentable.activities.restaurant.info.TimeSlotViewAdapter
import com.opentable.activities.restaurant.selection.BottomSheetOfferSelectionFragment
import com.opentable.activities.restaurant.selection.BottomSheetSelectionFragmentListener
import com.opentable.activities.restaurant.selection.BottomSheetSelectionItem
import com.opentable.analytics.adapters.ReservationDetailsOpenTableAnalyticsAdapter
import com.opentable.dataservices.mobilerest.adapter.ReservationAdapter
import com.opentable.dataservices.mobilerest.adapter.ReservationTransactionAdapter
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.DiningEnvironment
import com.opentable.dataservices.mobilerest.model.PhoneNumber
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.dataservices.mobilerest.model.getFromOfferId
import com.opentable.dataservices.mobilerest.model.reservation.ChangeRequest
import com.opentable.dataservices.mobilerest.model.reservation.CreditCardLock
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.reservation.WalletHoldPaymentViewControllerSource
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.models.User
import com.opentable.dataservices.mobilerest.model.user.payments.CardType
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.BookingArguments
import com.opentable.helpers.InputHelper
import com.opentable.helpers.ReservationStringResolver
import com.opentable.helpers.ResourceHelper
import com.opentable.login.PhoneLoginActivity
import com.opentable.models.CustomDayMessage
import com.opentable.models.Reservation
import com.opentable.models.Restaurant
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerMVPActivity
import com.opentable.payments.WalletActivity
import com.opentable.restaurant.premium.setBackgroundColorForPremium
import com.opentable.ui.view.NoteFromRestaurant
import com.opentable.ui.view.PhoneBuddy
import com.opentable.utils.ProgressUtil
import com.opentable.utils.Strings
import com.opentable.utils.getLocaleForIsoCountryCode
import com.opentable.utils.setTextOrHide
import com.opentable.views.CustomDayMessageView
import com.opentable.views.OpenTableProgressDialog
import com.opentable.views.OverlappingContentLayout
import com.opentable.views.ReservationSummary
import com.opentable.views.SingleBottomActionbarButton
import java.util.ArrayList
import java.util.Date

/**
 * Holds almost no booking state of its own. It keeps a few flags tying dialogs to the offer sheet
 * and table picker, and reads the current slot, phone number and notes straight from the widgets.
 */
class ModifyReservationActivity : DaggerMVPActivity<ModifyReservationPresenter>(),
    ModifyReservationView {

    /**
     * Receives the table attribute panel's picker events. displayTableAttributes and
     * handleOnlyStandardAvailable set deselectTimeSlotsOnDismiss to true before showing a picker.
     * Every callback here except cancel resets it to false. So only a dismissal that comes before
     * any selection or click clears the chosen time slot.
     */
    private val tableAttributeListener: TableAttributePanel.OnTableAttributeSelectedListener =
        object : TableAttributePanel.OnTableAttributeSelectedListener {

            override fun onTableAttributeSelected(
                attribute: TableAttribute?,
                diningArea: DiningArea?,
                environment: DiningEnvironment?
            ) {
                // A choice without both an attribute and a dining area is not sent to the
                // presenter. The environment may be null. The flag is still reset either way.
                if (attribute != null && diningArea != null) {
                    presenter.changeTableAttribute(attribute, diningArea, environment)
                }
                // With the flag cleared, a later onDialogDismissed keeps the time slot the user
                // just chose a table for.
                deselectTimeSlotsOnDismiss = false
            }

            override fun onTableAttributeClicked(
                attribute: TableAttribute?,
                diningArea: DiningArea?,
                environment: DiningEnvironment?,
                isSpecialAccess: Boolean
            ) {
                // Locks whatever slot the time slot panel has selected at this moment. With no
                // selection, nothing is locked, but the flag is still reset.
                val timeSlotsPanel = findViewById<TimeSlotPanel>(R.id.timeslots_panel)
                timeSlotsPanel.currentlySelectedTimeSlot?.let { presenter.lockSlot(it, isSpecialAccess) }
                deselectTimeSlotsOnDismiss = false
            }

            override fun onDialogDismissed() {
                // A picker closed with the flag still set clears the panel's slot selection.
                // Handing the panel null therefore undoes the slot choice that opened the picker.
                if (deselectTimeSlotsOnDismiss) {
                    findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSelectedTimeSlot(null)
                }
                deselectTimeSlotsOnDismiss = false
            }

            // Unlike dismissal, cancel leaves the flag as it is and only reports the cancel to the
            // presenter.
            override fun onDialogCanceled() {
                presenter.onNewTimeSlotSelectionCanceled()
            }
        }

    /**
     * Recorded by displayBottomSheetOfferSelection. It is passed on to changeSelectedOffer when
     * the sheet's Done returns an offer.
     */
    private var showTableSelectionOnOfferSelected: Boolean = false
    /**
     * Also recorded by displayBottomSheetOfferSelection. When it is true and Done returns no
     * offer, a slot from presenter.groupSlots is selected instead of the sheet's containing slot.
     */
    private var isGroupSlot: Boolean = false
    /**
     * Rebuilt by initBottomSheetOfferSelectionFragment on each offer update and null before the
     * first one. Until then, displayBottomSheetOfferSelection and setSelectedOffer do nothing to a
     * sheet.
     */
    private var bottomSheetOfferSelectionFragment: BottomSheetOfferSelectionFragment? = null
    /**
     * Created in initViews through initSubmitButton, outside the layout. onCreateOptionsMenu later
     * places it in the bottom bar or in the menu, so initViews must run before the menu is
     * created.
     */
    private lateinit var submitButton: SingleBottomActionbarButton
    /**
     * True only between opening a picker from displayTableAttributes or
     * handleOnlyStandardAvailable and the listener's next non-cancel callback.
     */
    private var deselectTimeSlotsOnDismiss: Boolean = false
    /**
     * Built non-cancelable, so the user cannot close it while a request runs.
     * hideProgressIndicator and onStop dismiss it.
     */
    private lateinit var progressDialog: OpenTableProgressDialog

    /**
     * Injects dependencies, then gives the presenter the reservation from the launch intent. A
     * missing extras bundle or missing "reservation" extra returns before presenter.init. start
     * puts only "reservation" in the intent, so bookingHelper is null for launches made through
     * start.
     */
    fun initPresenter() {
        component.inject(this)

        val extras = intent.extras ?: return
        val reservation = extras.getParcelable<Reservation>("reservation") ?: return
        val bookingHelper = extras.getParcelable<BookingHelper>("bookingHelper")
        presenter.init(reservation, ReservationDetailsOpenTableAnalyticsAdapter(null), bookingHelper)
    }

    override fun setHeaderTitle(stringRes: Int) {
        // The string resource is resolved and title-cased before it becomes the activity title.
        title = Strings.titleCase(getString(stringRes))
    }

    /**
     * Each call wraps the given reservation in a new ReservationRequest and adapter.
     */
    override fun getReservationAdapter(reservation: Reservation) =
        ReservationAdapter(ReservationRequest(reservation))

    /**
     * The OK button only dismisses the alert, but any dismissal finishes the activity. A network
     * error therefore ends the whole modify flow.
     */
    override fun showNetworkError() {
        AlertHelper.alertMsg(
            this,
            null,
            getString(R.string.network_error),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            DialogInterface.OnDismissListener { finish() }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putParcelable("reservation", presenter.originalReservation)
            putParcelable("bookingHelper", presenter.bookingHelper)
        }
    }

    /**
     * presenter.init must run before setContentView and initViews, because initViews reads
     * presenter.isPremiumTheme, restaurant and originalReservation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initPresenter()

        setContentView(R.layout.activity_modify_reservation)
        initViews()
        // Needs the inflated layout, so it comes after setContentView. It ties the date, time and
        // party button to this activity's lifecycle.
        findViewById<DTPButton>(R.id.dtp_button).registerLifeCycle(lifecycle)
    }

    override fun initViews() {
        // One colour resource, chosen by the premium flag, drives both the status bar and the
        // collapsing toolbar scrim. The app bar and toolbar get the premium background through
        // their own helper.
        val colorset = if (presenter.isPremiumTheme) {
                R.color.premium_color_primary
            } else {
                R.color.color_primary
            }

        window.statusBarColor = ContextCompat.getColor(this, colorset)

        findViewById<OverlappingContentLayout>(R.id.modify_overlap_layout).apply {
            appBarLayout?.setBackgroundColorForPremium(presenter.isPremiumTheme)
            collapsingToolbar?.setContentScrimColor(ContextCompat.getColor(this@ModifyReservationActivity, colorset))
            findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColorForPremium(presenter.isPremiumTheme)
        }

        // initSubmitButton must run here, before the options menu is created, because
        // onCreateOptionsMenu and the progress methods use the lateinit submitButton.
        initDTPButton()
        initTimeSlotPanel()
        initSpecialRequests()

        initPhoneBuddy()
        initSubmitButton()
        initTableCategoriesPanel()
        progressDialog = OpenTableProgressDialog(this)
        progressDialog.setCancelable(false)

        // Fills the note view with the restaurant's details-type custom message.
        findViewById<NoteFromRestaurant>(R.id.reso_notes_from_rest)
            .setMessage(presenter.restaurant, Restaurant.CustomMessageType.DetailsMessage)
    }

    /**
     * Seeds the phone widget from the original reservation's number and country id. On every
     * change it reads the widget's current number back. The presenter is called only when both the
     * number and the country id are non-null, so a partly cleared number is not reported.
     */
    fun initPhoneBuddy() {
        val phone = PhoneNumber(
            presenter.originalReservation.number,
            presenter.originalReservation.countryId
        )
        findViewById<PhoneBuddy>(R.id.phone_buddy).setPhoneNumber(phone)
        findViewById<PhoneBuddy>(R.id.phone_buddy).setChangeListener {
            findViewById<PhoneBuddy>(R.id.phone_buddy).phoneNumber.let { phone ->
                phone.number?.let { number ->
                    phone.countryId?.let { countryId ->
                        presenter.changePhoneNumber(
                            number,
                            countryId
                        )
                    }
                }
            }
        }
    }

    fun initSpecialRequests() {
        // The original notes are set before the watcher is added, so filling in the field does not
        // itself report a change to the presenter.
        findViewById<TextInputEditText>(R.id.special_requests)
            .setText(presenter.originalReservation.notes)
        findViewById<TextInputEditText>(R.id.special_requests)
            .addTextChangedListener(object : TextWatcher {
                // Sends the whole field text on every edit, not just the changed span.
                override fun afterTextChanged(s: Editable) {
                    presenter.changeSpecialRequest(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })

        // The maximum length depends on the restaurant type. The filter is attached after the
        // original notes are set.
        val maxLength = InputHelper().getMaxLengthForSpecialRequest(presenter.restaurant.type)

        InputHelper().appendLengthInputFilter(
            findViewById(R.id.special_requests),
            maxLength
        )
    }

    /**
     * Turns on selectable mode. Slot taps go to the presenter, single slots and grouped slots
     * through separate calls. A separate selection-change listener keeps the table panel in step
     * with whichever slot is now selected.
     */
    fun initTimeSlotPanel() {
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSelectableSlotsMode(true)
        findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .setSlotClickListener(object : TimeSlotViewAdapter.SlotClickListener {
                override fun onSlotClick(slot: TimeSlot) {
                    presenter.timeSlotSelected(slot)
                }

                override fun onSlotGroupClick(slots: List<TimeSlot>) {
                    presenter.timeSlotGroupSelected(slots)
                }
            })
        findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .setSlotSelectionChangeListener(object : TimeSlotViewAdapter.SlotSelectionChangeListener {
                override fun onSlotSelectionChange() {
                    // May be null when the selection has been cleared. Both the table panel and
                    // the presenter get the same value.
                    val timeSlot = findViewById<TimeSlotPanel>(R.id.timeslots_panel).currentlySelectedTimeSlot
                    // The table panel is refreshed before the presenter hears of the change. It
                    // gets the restaurant's table attributes, dining areas and defaults for the
                    // new slot.
                    findViewById<TableAttributePanel>(R.id.table_category_panel).setTimeSlot(
                        timeSlot,
                        presenter.restaurant.tableAttributes,
                        presenter.restaurant.diningAreas,
                        presenter.restaurant.defaultAreaId,
                        presenter.restaurant.defaultDiningAreaHasOutdoor,
                        presenter.isPremiumTheme
                    )
                    presenter.changeSelectedTimeSlot(timeSlot)
                }
            })
    }

    /**
     * Only when the availability request has a date-time value. Otherwise the button keeps its
     * current contents. The time is shown in the restaurant's time zone with the request's party
     * size.
     */
    override fun initDTPButton() {
        presenter.availabilityRequest.dateTimeValue?.let { default ->
            findViewById<DTPButton>(R.id.dtp_button)
                .setAll(default.time, presenter.availabilityRequest.partySize, presenter.restaurant.timezone)
        }
    }

    override fun launchDepositConfirmation(
        bookingHelper: BookingHelper,
        lockedBookingArguments: BookingArguments,
        isChangeRequest: Boolean
    ) {
        // The change-request flag is passed through unchanged to the booking helper's confirmation
        // launch.
        bookingHelper.launchConfirmationWithDoubleTrouble(this, lockedBookingArguments, isChangeRequest)
    }

    override fun showSpecialAccessBanner() {
        // Only ever made visible here. Nothing in this activity hides the banner again.
        findViewById<View>(R.id.modify_sp_access_banner).visibility = View.VISIBLE
    }

    override fun displayOfferPanel(display: Boolean) {
        (findViewById<View>(R.id.offer_panel) as FrameLayout).visibility =
            if (display) View.VISIBLE else View.GONE
    }

    override fun getCalendarPickerDate() = Date()

    override fun setCalendarDate(date: Date?) {
    }

    override fun clearCalendarDays() {
    }

    override fun setCalendarSelectedDay(dayOfMonth: Int) {
    }

    override fun setCalendarCheckedDay(dayOfMonth: Int, checked: Boolean) {
    }

    override fun updateEnabledPreviousNext(prevEnabled: Boolean, nextEnabled: Boolean) {
    }

    fun initTableCategoriesPanel() {
        // Reuses the same listener instance whose flag handling is shared with
        // displayTableAttributes and handleOnlyStandardAvailable.
        findViewById<TableAttributePanel>(R.id.table_category_panel)
            .setListener(tableAttributeListener)
    }

    fun initSubmitButton() {
        // The label is upper-cased. The button takes the menu item's id, and every click goes
        // straight to presenter.submitModifications. The progress methods disable and re-enable
        // it.
        submitButton = SingleBottomActionbarButton(
            this,
            ResourceHelper.getString(R.string.modify_reservation_submit_button).toUpperCase()
        )
        submitButton.setBackgroundColorForPremium(presenter.isPremiumTheme)
        submitButton.id = R.id.menu_item_submit_mod
        submitButton.setOnClickListener { presenter.submitModifications() }
    }

    /**
     * Builds, but does not show, the offer sheet. When the containing slot has offers, an
     * OfferDetail item for that slot goes first, then one PhotoOffer per offer. For example, a
     * slot with offers plus two offers gives three items, detail first. With offers null the list
     * is empty. Showing is left to displayBottomSheetOfferSelection, under the same tag looked up
     * here.
     */
    fun initBottomSheetOfferSelectionFragment(
        offers: ArrayList<RestaurantOffer>?,
        containingTimeSlot: TimeSlot?,
        timeSlotRequiresOffer: Boolean
    ) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Any fragment still registered under the tag used by displayBottomSheetOfferSelection is
        // removed, so a show never finds an earlier sheet. The removal is committed here.
        val offerSelectionFragment = fragmentManager.findFragmentByTag("Bottom Sheet Offer Selection Fragment")
        if (offerSelectionFragment != null) {
            fragmentTransaction.remove(offerSelectionFragment)
            fragmentTransaction.commitAllowingStateLoss()
        }
        // The field is cleared before the rebuild, so a failed create would not leave the previous
        // sheet in place.
        bottomSheetOfferSelectionFragment = null

        val dialogItems = mutableListOf<BottomSheetSelectionItem>()

        offers?.let {
            if (containingTimeSlot != null && containingTimeSlot.hasOffers()) {
                // The detail entry carries an empty RestaurantOffer. It is inserted at index 0 to
                // head the list.
                dialogItems.add(0, BottomSheetSelectionItem.OfferDetail(containingTimeSlot, RestaurantOffer()))
            }

            offers.forEach {
                dialogItems.add(BottomSheetSelectionItem.PhotoOffer(it))
            }
        }

        bottomSheetOfferSelectionFragment = BottomSheetOfferSelectionFragment.create(
            ArrayList(dialogItems),
            presenter.restaurant.countryCode,
            timeSlotRequiresOffer,
            true
        )
        bottomSheetOfferSelectionFragment?.setSelectionFragmentListener(object :
                BottomSheetSelectionFragmentListener {
            // When the sheet finds nothing to show, the offer panel is hidden.
            override fun onEmptyList(fragment: DialogFragment) {
                findViewById<FrameLayout>(R.id.offer_panel).visibility = View.GONE
            }

            // dismissAllowingStateLoss lets the dismissal go through even if it happens after the
            // activity has saved its state.
            override fun onCancel(fragment: DialogFragment) {
                presenter.onNewTimeSlotSelectionCanceled()
                fragment.dismissAllowingStateLoss()
            }

            override fun onDone(selectedItem: BottomSheetSelectionItem?, fragment: DialogFragment) {
                // Any selected item is cast to the Offer subtype to read its offer. With nothing
                // selected, both the offer and the special-access flag fall back to null and
                // false.
                val selectedOffer = selectedItem?.let { item ->
                    (item as BottomSheetSelectionItem.Offer).offer
                }
                val isSpecialAccess = selectedItem?.isSpecialAccess ?: false

                // Three outcomes. A chosen offer goes to changeSelectedOffer with the remembered
                // table-selection flag. With no offer, a group slot selects a slot from
                // presenter.groupSlots. Otherwise the containing slot is selected with its offer
                // ids removed.
                if (selectedOffer != null) {
                    presenter.changeSelectedOffer(selectedOffer, showTableSelectionOnOfferSelected)
                } else {
                    if (isGroupSlot && presenter.groupSlots.isNotEmpty()) {
                        val slot = presenter.groupSlots.getFromOfferId()
                        slot?.let {
                            presenter.timeSlotSelected(it, false, isSpecialAccess)
                        }
                    } else {
                        containingTimeSlot?.let {
                            // Changes the TimeSlot object itself, so any other holder of the same
                            // instance sees offerIds set to null too.
                            it.offerIds = null
                            presenter.timeSlotSelected(it, isSpecialAccess)
                        }
                    }
                }

                // Reached in every outcome, so Done always closes the sheet.
                fragment.dismissAllowingStateLoss()
            }
            override fun onDismiss() {

            }
        })
    }

    override fun updateOfferSelectionBottomSheet(
        offers: ArrayList<RestaurantOffer>?,
        containingTimeSlot: TimeSlot?,
        timeSlotRequiresOffer: Boolean
    ) {
        // Null offers leave any existing sheet untouched. Non-null offers rebuild it from scratch.
        offers?.let {
            initBottomSheetOfferSelectionFragment(offers, containingTimeSlot, timeSlotRequiresOffer)
        }
    }

    override fun updateOfferPanel(offerName: String?) {
        val offerNameView = findViewById<TextView>(R.id.offer_panel_offer_name)
        // A null offer name is handled by setTextOrHide.
        offerNameView.setTextOrHide(offerName)
    }

    override fun setupOfferPanel(countryCode: String) {
        // The header uses the locale for the restaurant's country code and the singular quantity
        // of the offer plural. Panel taps go to the presenter.
        val loc = getLocaleForIsoCountryCode(countryCode)
        val header = ResourceHelper.getQuantityString(loc, R.plurals.great_offer_header, 1)
        val offerHeaderView = findViewById<TextView>(R.id.offer_panel_header)
        offerHeaderView.text = header
        findViewById<FrameLayout>(R.id.offer_panel).setOnClickListener {
            presenter.onOffersBottomSheetPanelClicked()
        }
    }

    /**
     * Uses the restaurant passed in, not presenter.restaurant. It updates the table panel, the
     * day-specific messages and the date-time button label from the slot's date-time.
     */
    override fun onTimeSlotClicked(timeSlot: TimeSlot, restaurant: Restaurant) {
        findViewById<TableAttributePanel>(R.id.table_category_panel).setTimeSlot(
            timeSlot,
            restaurant.tableAttributes,
            restaurant.diningAreas,
            restaurant.defaultAreaId,
            restaurant.defaultDiningAreaHasOutdoor,
            presenter.isPremiumTheme
        )

        findViewById<CustomDayMessageView>(R.id.custom_day_message_view)
            .setCustomMessages(restaurant.customDayMessages, timeSlot.dateTime)
        findViewById<DTPButton>(R.id.dtp_button).change(timeSlot.dateTime)
    }

    override fun displayTableAttributes() {
        // The flag is set before the picker shows, so closing the picker without a choice clears
        // the time slot selection.
        deselectTimeSlotsOnDismiss = true
        findViewById<TableAttributePanel>(R.id.table_category_panel).showTableTypePicker()
    }

    override fun displayBottomSheetOfferSelection(
        showTableSelection: Boolean,
        isSlotGroup: Boolean
    ) {
        // Both flags are stored before showing, so onDone uses the values for this particular
        // showing. With no sheet built yet, the flags are stored but nothing appears.
        this.showTableSelectionOnOfferSelected = showTableSelection
        this.isGroupSlot = isSlotGroup

        bottomSheetOfferSelectionFragment?.show(
            supportFragmentManager,
            "Bottom Sheet Offer Selection Fragment"
        )
    }

    override fun handleOnlyStandardAvailable() {
        // The flag is set before the dialog shows, so the negative path below, which calls
        // onDialogDismissed directly, clears the time slot.
        deselectTimeSlotsOnDismiss = true
        AlertHelper.yesNoDialog(
            this,
            getString(R.string.alternate_table_alternateToStandard_dialog),
            1,
            DialogInterface.OnClickListener { dialog, which ->
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Accepting selects the standard attribute with no dining area or environment.
                    findViewById<TableAttributePanel>(R.id.table_category_panel).setSelection(
                        TableAttribute.STANDARD,
                        null,
                        null
                    )
                } else {
                    tableAttributeListener.onDialogDismissed()
                }
            },
            getString(R.string.cancel)
        )
    }

    override fun requestSlotLock(bookingHelper: BookingHelper, rid: Int, arguments: BookingArguments) {
        bookingHelper.requestSlotLock(this, rid, arguments, false, true)
    }

    /**
     * Each known validation type maps to one alert. Unlisted types show nothing.
     */
    override fun showValidationError(type: ModifyReservationPresenter.Validations) {
        when (type) {
            ModifyReservationPresenter.Validations.NO_SELECTION ->
                AlertHelper.alertMsg(this, getString(R.string.modify_reservation_validation_no_selection))
            ModifyReservationPresenter.Validations.BAD_PHONE_NUMBER ->
                AlertHelper.alertMsg(this, getString(R.string.invalid_phone))
            ModifyReservationPresenter.Validations.NO_CHANGES ->
                AlertHelper.alertMsg(
                    this, ReservationStringResolver
                        .getReservationUnchangedWarning(presenter.restaurant)
                )
            ModifyReservationPresenter.Validations.NOT_FUTURE_TIME -> AlertHelper.alertMsg(
                this,
                ReservationStringResolver.getMoreAdvanceNoticeMessage(presenter.restaurant)
            )
            else -> {}
        }
    }

    override fun enableSubmitButton() {
        submitButton.isEnabled = true
    }

    override fun disableSubmitButton() {
        submitButton.isEnabled = false
    }

    override fun setSubmitButtonColor(colorRes: Int) {
        submitButton.setTextColor(ContextCompat.getColor(this, colorRes))
    }

    override fun showSearchMode() {
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSearchMode()
    }

    /**
     * Passes the availability data, with the offer, alert, special-access and theme flags, to the
     * slot panel by name.
     */
    override fun showAvailabilityResult(
        availabilityResult: AvailabilityResult,
        hasOffer: Boolean,
        availabilityAlertsEnabled: Boolean,
        hasSpecialAccess: Boolean,
        isPremiumTheme: Boolean
    ) {
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).setData(
            data = availabilityResult,
            hasOffer = hasOffer,
            availabilityAlertsEnabled = availabilityAlertsEnabled,
            hasSpecialAccess = hasSpecialAccess,
            isPremiumTheme = isPremiumTheme
        )
    }

    override fun setSelectedTimeSlot(timeSlot: TimeSlot?) {
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSelectedTimeSlot(timeSlot)
    }

    override fun updateDTPButtonLabel(dateTime: Date, covers: Int) {
        findViewById<DTPButton>(R.id.dtp_button).change(dateTime, covers)
    }

    override fun setTableAttribute(
        attribute: TableAttribute?,
        diningArea: DiningArea?,
        environment: DiningEnvironment?
    ) {
        findViewById<TableAttributePanel>(R.id.table_category_panel).setSelection(
            attribute,
            diningArea,
            environment
        )
    }

    override fun showTimeSlotError(
        availabilityResult: AvailabilityResult?,
        msg: String,
        updateViewsForAvailabilityAlert: Boolean
    ) {
        findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .setErrorMode(msg, availabilityResult, updateViewsForAvailabilityAlert)
    }

    override fun showTimeSlotError(availabilityResult: AvailabilityResult?, restaurant: Restaurant) {
        // Resolves the error text from the availability result and the restaurant through
        // BookingHelper, then shows it through the message overload.
        showTimeSlotError(availabilityResult, BookingHelper.resolveErrorMessage(availabilityResult, restaurant))
    }

    override fun openReservationConfirmation(reservation: Reservation) {
        // The reservation goes back under EXTRA_MODIFIED_RESERVATION with RESULT_OK, and the
        // activity then finishes.
        val i = Intent().putExtra(EXTRA_MODIFIED_RESERVATION, reservation)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun showCustomMessages(messages: List<CustomDayMessage>?, datetime: Date?) {
        findViewById<CustomDayMessageView>(R.id.custom_day_message_view)
            .setCustomMessages(messages, datetime)
    }

    /**
     * Builds the change request from the widgets' current state: the phone widget's number, the
     * notes field text and the slot panel's selection. The presenter supplies the selected offer
     * and the request supplies the party size. The last two arguments are always null here.
     */
    override fun getChangeRequest(
        bookingHelper: BookingHelper,
        availabilityRequest: AvailabilityRequest
    ) = bookingHelper.buildFinalChangeRequest(
        presenter.selectedOffer,
        findViewById<PhoneBuddy>(R.id.phone_buddy).phoneNumber,
        findViewById<TextInputEditText>(R.id.special_requests).text.toString(),
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).currentlySelectedTimeSlot,
        availabilityRequest.partySize,
        null,
        null
    )

    override fun getReservationTransactionAdapter(
        changeRequest: ChangeRequest,
        restaurant: Restaurant,
        user: User
    ) = ReservationTransactionAdapter(changeRequest, restaurant, user, this)

    /**
     * After the booking helper handles the error, the slot selection is cleared so the failed slot
     * does not stay chosen.
     */
    override fun onSlotLockFailed(bookingHelper: BookingHelper) {
        bookingHelper.handleSlotLockError(this, null)
        findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSelectedTimeSlot(null)
    }

    override fun showCreditCardForm(restaurant: Restaurant, slotLock: SlotLock, type: ReservationType) {
        // Request code 2010 is matched in onActivityResult. Prepayment is flagged only when the
        // selected offer exists and requires it; a null offer gives false.
        startActivityForResult(
            WalletActivity.create(
                this,
                restaurant,
                slotLock,
                type,
                presenter.selectedOffer?.prePaymentRequired == true,
                restaurant.currencyCode,
                walletHoldPaymentViewControllerSource = WalletHoldPaymentViewControllerSource.MODIFY
            ),
            2010
        )
    }

    /**
     * The submit button stays disabled for as long as the progress dialog shows.
     * hideProgressIndicator reverses both steps.
     */
    override fun showProgressIndicator() {
        submitButton.isEnabled = false
        ProgressUtil.ensureProgressDialog(progressDialog)
    }

    override fun hideProgressIndicator() {
        ProgressUtil.dismissProgressDialog(progressDialog)
        submitButton.isEnabled = true
    }

    override fun getPhoneBuddy(): PhoneBuddy {
        return findViewById<PhoneBuddy>(R.id.phone_buddy)
    }

    override fun getSelectedTimeSlot(): TimeSlot? {
        return findViewById<TimeSlotPanel>(R.id.timeslots_panel)
            .currentlySelectedTimeSlot
    }

    /**
     * Syncs the sheet's selection and the panel text, then always shows the panel, even for a null
     * offer.
     */
    override fun setSelectedOffer(
        offer: RestaurantOffer?,
        showOfferDetail: Boolean,
        showTableSelection: Boolean
    ) {
        bottomSheetOfferSelectionFragment?.setSelectedOffer(offer)
        updateOfferPanel(offer?.name)
        displayOfferPanel(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are checked in order. A successful card form sets the card type, if present,
        // before the card lock. No lock means nothing is set. A successful login resubmits. The
        // authentication codes count as success only when the result extras hold "extra_args",
        // whatever the result code. Every other case clears the slot selection. For example, a
        // cancelled login, code 1 with RESULT_CANCELED, clears the slot.
        when {
            requestCode == 2010 && resultCode == Activity.RESULT_OK -> {
                data?.getParcelableExtra<CreditCardLock>("creditCardLock")?.let { cl ->
                    (data.getSerializableExtra("creditCardType") as? CardType)?.let { t ->
                        presenter.setCreditCardType(t)
                    }
                    presenter.setCreditCardLock(cl)
                }
            }
            requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK ->
                presenter.submitModifications()
            // results of the strong customer authentication flow
            listOf(50001, 50000)
                .contains(requestCode) -> {
                if (data?.extras?.containsKey("extra_args") == true) {
                    presenter.onSCASuccess(requestCode, data)
                } else {
                    presenter.onSCAFailure()
                }
            }
            else ->
                findViewById<TimeSlotPanel>(R.id.timeslots_panel).setSelectedTimeSlot(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the booking helper and hides the keyboard the phone field may have raised.
        presenter.bookingHelper.onResume()
        hideKeyboard(findViewById<PhoneBuddy>(R.id.phone_buddy).phoneInputField)
    }

    fun hideKeyboard(editTextView: EditText) {
        // Runs 200 ms later on the field's message queue, using the field's window token at that
        // time.
        editTextView.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
        }, 200)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
        // On each resume, the summary fragment is refreshed with the original reservation and the
        // prepaid mode for the currently selected offer. If the fragment is absent, this is
        // skipped.
        val reso = supportFragmentManager.findFragmentById(R.id.reservation_summary) as ReservationSummary?
        reso?.let {
            it.setReservation(presenter.originalReservation)
            it.setPrepaidMode(presenter.selectedOffer)
        }
    }

    override fun onPause() {
        super.onPause()
        // Lets the table panel react to the activity pausing.
        findViewById<TableAttributePanel>(R.id.table_category_panel).onActivityPause()
    }
    override fun onStop() {
        super.onStop()
        // The booking helper is told of the stop, and the progress dialog is dismissed so none is
        // left showing.
        presenter.bookingHelper.onActivityStop(this)
        ProgressUtil.dismissProgressDialog(progressDialog)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.modify_reservation, menu)
        val menuItem = menu.findItem(R.id.menu_item_submit_mod)

        // On tablets the submit button moves into the bottom bar and the menu item is hidden. On
        // phones it becomes the menu item's action view and the bottom bar is hidden. clearParent
        // first detaches the button, since a view can have only one parent and the menu may be
        // created again.
        val isTablet = resources.getBoolean(R.bool.isTablet)

        if (isTablet) {
            val actionBarParent = findViewById<LinearLayout>(R.id.bottom_bar_parent)
            val actionBarContent = actionBarParent.findViewById<FrameLayout>(R.id.bottom_bar)
            clearParent(submitButton)
            actionBarContent.addView(submitButton)
            menuItem.isVisible = false
        } else {
            menuItem.actionView = submitButton
            menuItem.isVisible = true
            val actionBarParent = findViewById<LinearLayout>(R.id.bottom_bar_parent)
            actionBarParent.visibility = View.GONE
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and no reservation.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun requireLogin() {
        // Nothing is started while the activity is finishing. A successful login comes back under
        // REQUEST_CODE_LOGIN and resubmits the modifications.
        if (!isFinishing) {
            startActivityForResult(
                PhoneLoginActivity.start(this),
                REQUEST_CODE_LOGIN
            )
        }
    }

    override fun showConfirmationDialog() { }

    companion object {

        /**
         * Key under which openReservationConfirmation returns the modified reservation to the
         * caller.
         */
        const val EXTRA_MODIFIED_RESERVATION = "reso"

        /**
         * Kept apart from the card form code 2010 and the authentication codes 50000 and 50001
         * that onActivityResult also checks.
         */
        private const val REQUEST_CODE_LOGIN = 1

        /**
         * Puts only the "reservation" extra. The modified reservation comes back through
         * setResult, so a caller receives it only when it launched this intent for a result.
         */
        fun start(context: Context, reservation: Reservation): Intent =
            Intent(
                context,
                ModifyReservationActivity::class.java
            ).putExtra("reservation", reservation)
    }
}
