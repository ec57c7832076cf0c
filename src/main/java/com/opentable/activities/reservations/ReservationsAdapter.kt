/*
 * Turns a mixed list of header, reservation and availability-alert items into RecyclerView rows,
 * picking a holder by each item's viewType and binding it from that item. The reservation and
 * alert holders are inner classes, so they use the adapter's helpers and its invite state
 * directly. Their click handlers pass intents, some with request codes, to an ActivityLauncher,
 * while invite SMS intents are started from the application context. When a reservation has no
 * invitation yet, inviting takes two steps: the holder parks the reservation as pending and starts
 * a fetch on the invite adapter, and the observer attaches the result and sends it once that
 * adapter reports a change. The upcoming header also carries a one-time migration message, and
 * dismissing it is recorded through the migration helper.
 */
package com.opentable.activities.reservations

import android.content.Intent
import android.database.DataSetObserver
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.opentable.OpenTableApplication
import com.opentable.activities.reservation.ReservationDetailsActivity
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.activities.restaurant.info.availabilityalerts.CreateAvailabilityAlertActivity
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.activities.review.SubmitReviewActivity
import com.opentable.analytics.adapters.InviteFriendsAnalyticsAdapter
import com.opentable.analytics.util.AnalyticsChannel
import com.opentable.data.adapter.mapper.RestaurantMapper
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.IntentDefinitionHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.PersonNameHelper
import com.opentable.helpers.PhotoHelper
import com.opentable.helpers.ReservationHelper
import com.opentable.helpers.ReservationStringResolver
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.StringsWrapper
import com.opentable.helpers.UserMigrationHelper
import com.opentable.invitefriends.CreateInviteRequest
import com.opentable.invitefriends.Invite
import com.opentable.invitefriends.InviteFriendsAdapter
import com.opentable.listeners.ActivityLauncher
import com.opentable.models.OfferType
import com.opentable.models.Reservation
import com.opentable.photos.GlideApp
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.safeLet
import com.stripe.android.R

import java.util.Calendar
import java.util.Date

import timber.log.Timber

/**
 * Holds its rows in a nullable mutable list, so until setReservations gets a non-empty list the
 * item count is zero.
 */
class ReservationsAdapter : RecyclerView.Adapter<ReservationsAdapter.BaseViewHolder> {

    /**
     * Null until the first non-empty setReservations call; removeReservation then edits this copy
     * in place.
     */
    private var items: MutableList<ReservationItem>? = null

    private val migrationHelper: UserMigrationHelper
    internal val nameHelper: PersonNameHelper
    internal val inviteAnalytics: InviteFriendsAnalyticsAdapter
    internal val reservationHelper: ReservationHelper
    /**
     * Set from shouldShowMigrationMessage in the launcher constructor and cleared on dismiss, so
     * true means the message is still to be shown; the four-argument constructor leaves it false.
     */
    private var shownUserMigrationMessage: Boolean = false
    /**
     * Set by createInvitation while a fetch is in flight and cleared at the start of sendInvite,
     * so a change notification that arrives with nothing pending does nothing.
     */
    internal var pendingInviteReservation: Reservation? = null
    /**
     * Only the launcher constructor creates this adapter; with the four-argument constructor it
     * stays null and every ?. call on it is skipped.
     */
    internal var inviteFriendsAdapter: InviteFriendsAdapter? = null
        private set
    /**
     * Stays null with the four-argument constructor, and holders built from it then open no
     * activities.
     */
    private var parent: ActivityLauncher? = null

    /**
     * Finishes the second step of an invite: it reads the fetched result, attaches it to the
     * pending reservation and sends it, so the SMS intent can read the invitation link.
     */
    internal val inviteFriendsObserver: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            pendingInviteReservation?.let {
                // A null result leaves the invitation null, and getInviteGuestsIntent then returns
                // null, which leads to the toast in sendInvite.
                it.invitation = inviteFriendsAdapter?.result as Invite?
                sendInvite(it)
            }
        }
    }

    /**
     * Takes all four helpers from the caller and leaves parent and the invite adapter null and the
     * migration flag false.
     */
    constructor(
            migrationHelper: UserMigrationHelper,
            nameHelper: PersonNameHelper,
            inviteAnalytics: InviteFriendsAnalyticsAdapter,
            reservationHelper: ReservationHelper) {
        this.migrationHelper = migrationHelper
        this.nameHelper = nameHelper
        this.inviteAnalytics = inviteAnalytics
        this.reservationHelper = reservationHelper
    }

    /**
     * Reads the migration flag once, here. Dismissing the message later changes the stored
     * preference and clears this field.
     */
    constructor(parent: ActivityLauncher) {
        this.parent = parent
        // The builder gets the application's shared preferences before build is called.
        val migrationHelper = UserMigrationHelper.Builder().apply {
            setSharedPreferences(OpenTableApplication.getSharedPreferences())
        }.build()
        this.migrationHelper = migrationHelper
        nameHelper = PersonNameHelper(CountryHelper.getInstance(), ResourceHelperWrapper(), StringsWrapper())
        shownUserMigrationMessage = migrationHelper.shouldShowMigrationMessage()
        inviteFriendsAdapter = InviteFriendsAdapter()
        inviteAnalytics = InviteFriendsAnalyticsAdapter()
        reservationHelper = ReservationHelper()
    }

    /**
     * Removes the invite adapter's observers and cancels its requests; nothing happens when that
     * adapter is null.
     */
    fun unregisterAdapters() {
        inviteFriendsAdapter?.run {
            unregisterAll()
            cancelAllRequests()
        }
    }

    fun setReservations(reservations: List<ReservationItem>?) {
        // A null or empty list returns early and keeps the previous items, so the list can't be
        // emptied this way. No notify call is made here, so callers refresh the view themselves.
        if (reservations.isNullOrEmpty()) return

        // toMutableList makes a new list, so later removals don't touch the caller's list.
        items = reservations.toMutableList()
    }

    /**
     * Removes only the first Reservation item that basicallyEquals the argument and notifies that
     * single position, so RecyclerView animates just that row.
     */
    fun removeReservation(reservation: Reservation) {
        items?.run {
            firstOrNull {
                (it as? ReservationItem.Reservation)?.reservation?.basicallyEquals(reservation) == true
            }?.let {
                // The index has to be read before removal, because once the item is gone indexOf
                // would return -1 and the wrong position would be notified.
                val index = indexOf(it)
                this.remove(it)
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Returns -1 both when items is null and when no reservation matches. For example, a list of
     * only a header and an alert gives -1.
     */
    fun getIndexOfReservation(reservation: Reservation): Int {
        return items?.indexOfFirst {
            (it as? ReservationItem.Reservation)?.reservation?.basicallyEquals(reservation) ?: false
        } ?: -1
    }

    /**
     * Gives -1 for out-of-range positions or while items is null.
     */
    override fun getItemViewType(position: Int): Int {
        return items?.getOrNull(position)?.viewType ?: -1
    }

    // View types: 0 = header, 1 = reservation, 2 = availability alert
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        // Any other type, including -1, falls through to a reservation row.
        0 -> createReservationHeaderViewHolder(parent)
        2 -> createAlertViewHolder(parent)
        else -> createReservationViewHolder(parent)
    }

    private fun createReservationHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = getView(parent, 2131558860)

        return HeaderViewHolder(view)
    }

    private fun createReservationViewHolder(parent: ViewGroup): ReservationViewHolder {
        val view = getView(parent, 2131558855)

        // Passes the launcher through. The holder is inner, so it also reaches this adapter's
        // helpers and invite state.
        return ReservationViewHolder(view, this.parent)
    }

    private fun createAlertViewHolder(parent: ViewGroup): AlertViewHolder {
        val view = getView(parent, 2131558453)

        return AlertViewHolder(view, this.parent)
    }

    /**
     * attachToRoot is false because RecyclerView attaches holder views itself.
     */
    private fun getView(parent: ViewGroup, layoutRes: Int): View =
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    /**
     * The when switches on the item's viewType, while the as? casts check the item's class, so a
     * header or alert whose class doesn't match its viewType is skipped rather than bound.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        items?.getOrNull(position)?.let { item ->
            when (getItemViewType(position)) {
                0 -> {
                    (item as? ReservationItem.Header)?.let {
                        when (it.type) {
                            ReservationItem.Header.Type.UPCOMING_RESERVATION -> {
                               (holder as HeaderViewHolder).run {
                                   setUpcomingHeaderText(it.size)
                                   // Only the upcoming header is passed to showMigrationMessage,
                                   // so the past and alert headers never show it.
                                   this@ReservationsAdapter.showMigrationMessage(this)
                               }
                            }
                            ReservationItem.Header.Type.PAST_RESERVATION -> {
                                (holder as HeaderViewHolder).setHeaderText(2131887172, it.size)
                            }
                            ReservationItem.Header.Type.ALERT -> {
                                (holder as HeaderViewHolder).setHeaderText(2131886212, it.size)
                            }
                            else -> Unit
                        }
                    }
                }
                1 -> {
                    // The row is bound only when the item carries a reservation.
                    item.reservation?.let {
                        (holder as ReservationViewHolder).setReservation(it)
                    }
                }
                2 -> {
                    (item as? ReservationItem.Alert)?.alert?.let {
                        (holder as AlertViewHolder).setAlert(it)
                    }
                }
            }
        }
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * Shows the message only while the flag is true. The dismiss listener records the choice
     * through the migration helper, clears the flag so later header binds skip it, and hides this
     * holder's message.
     */
    private fun showMigrationMessage(holder: HeaderViewHolder) {
        if (shownUserMigrationMessage) {
            holder.showMigrationMessage {
                migrationHelper.setShownMigrationMessage(true)
                shownUserMigrationMessage = false
                holder.hideMigrationMessage()
            }
        }
    }

    /**
     * Its views are looked up once per holder, and the dismiss button is searched for inside the
     * migration message view rather than the whole header.
     */
    class HeaderViewHolder(headerView: View) : BaseViewHolder(headerView) {

        private val title: TextView = headerView.findViewById(R.id.title)
        private val noResosSection: View = headerView.findViewById(R.id.no_resos_section)
        private val migrationMessage = headerView.findViewById<View>(R.id.migration_message)
        private val migrationDismissButton = migrationMessage.findViewById<View>(R.id.migration_message_dismiss_button)

        /**
         * Always hides the empty-state section, so only the upcoming header can show it.
         */
        fun setHeaderText(titleFormat: Int, size: Int) {
            title.text = getTitleFormat(titleFormat).format(size)
            noResosSection.visibility = View.GONE
        }

        fun setUpcomingHeaderText(size: Int) {
            title.text = getTitleFormat(2131887798).format(size)

            // The empty-state section is shown only for a count of zero. For example, size 0 shows
            // it and size 2 hides it.
            noResosSection.visibility = if (size == 0) View.VISIBLE else View.GONE
        }

        private fun getTitleFormat(stringRes: Int) = title.context.getString(stringRes)

        /**
         * setOnClickListener replaces any earlier listener, so rebinding the same holder doesn't
         * stack dismiss handlers.
         */
        fun showMigrationMessage(dismissClickListener: View.OnClickListener) {
            migrationMessage.visibility = View.VISIBLE
            migrationDismissButton.setOnClickListener(dismissClickListener)
        }

        fun hideMigrationMessage() {
            migrationMessage.visibility = View.GONE
        }
    }

    /**
     * Inner so it can use reservationHelper, nameHelper, inviteAnalytics and the pending invite
     * state; its own parent parameter shadows the adapter's parent.
     */
    inner class ReservationViewHolder(itemView: View, private val parent: ActivityLauncher?) : BaseViewHolder(itemView) {

        private val stringResolver: ReservationStringResolver = ReservationStringResolver
        private val resDetailsSection: View = itemView.findViewById(R.id.res_details)
        private val pointsSection: View = itemView.findViewById(R.id.points_section)
        private val pointsIcon: AppCompatImageView = itemView.findViewById(R.id.points_icon)
        private val restaurantName: TextView = itemView.findViewById(R.id.restaurant_name)
        private val partySize: TextViewWithIcon = itemView.findViewById(R.id.party_size)
        private val placeInLine: TextViewWithIcon = itemView.findViewById(R.id.place_in_line)
        private val reservationDate: TextViewWithIcon = itemView.findViewById(R.id.reservation_date)
        private val invitationHost: TextViewWithIcon = itemView.findViewById(R.id.reservation_invitation_host)
        private val pointsText: TextView = itemView.findViewById(R.id.points_text)
        private val actionLabel: TextView = itemView.findViewById(R.id.additional_label)
        private val actionSection: View = itemView.findViewById(R.id.additional_section)
        private val ratingBar: RatingBar = itemView.findViewById(R.id.rating_bar)
        private val image: AppCompatImageView = itemView.findViewById(R.id.reservation_image)

        /**
         * Each path sets the visibility of the date, place-in-line, points, action and invite
         * sections, because holders are recycled and would otherwise keep the previous row's
         * state.
         */
        fun setReservation(reservation: Reservation) {
            setTitle(reservation)
            setPartySizeText(reservation)

            val featureConfigManager = FeatureConfigManager.get()

            // Place in line replaces the date only for upcoming waitlist reservations while the
            // online waitlist feature is on. Every other case shows the date.
            if (reservation.isUpcoming
                    && reservation.isWaitlistReservation
                    && featureConfigManager.isOnlineWaitListEnabled()) {

                setPlaceInLine(reservation)
            } else {
                setReservationDateTime(reservation)
            }

            setReservationPoints(reservation)
            setRestaurantImage(reservation)

            if (shouldShowActionSection(reservation)) {
                setActionSection(reservation)
            } else {
                actionSection.visibility = View.GONE
            }

            setInviteSection(reservation)
            setReservationClickHandler(reservation)
        }

        /**
         * Hides the invite and review actions for grocery stores and takeout offers. A reservation
         * with no restaurant counts as not a grocery store.
         */
        private fun shouldShowActionSection(reservation: Reservation): Boolean {
            val restaurantOffer = reservationHelper.getRestaurantOffer(reservation)
            val isGroceryStore = reservation.restaurant?.isGroceryStore ?: false
            val isTakeout = restaurantOffer?.type == OfferType.TAKEOUT

            return !isGroceryStore && !isTakeout
        }

        private fun setPartySizeText(reservation: Reservation) {
            val featureConfigManager = FeatureConfigManager.get()

            val isOnlineWaitListEnabled = featureConfigManager.isOnlineWaitListEnabled()
            val isTicketedReservation = reservation.isTicketedReservation
            val restaurantOffer = reservationHelper.getRestaurantOffer(reservation)
            val isTakeout = restaurantOffer?.type == OfferType.TAKEOUT

            // Picks a plural resource: the waitlist wording when the feature is on, a fixed plural
            // with a swapped icon for ticketed reservations, and otherwise the restaurant's
            // standard wording.
            val partyDescription = when {
                isOnlineWaitListEnabled && reservation.isWaitlistReservation -> stringResolver.getWaitlistPartyDescription(reservation.restaurant)
                isTicketedReservation -> {
                    partySize.setIconResource(2131231265)
                    2131755019
                }
                else -> stringResolver.getReservationPartyDescription(reservation.restaurant)
            }

            if (!isTakeout) {
                // partySize is passed both as the plural quantity and as the format argument; for
                // example, 4 selects the plural form and prints 4.
                partySize.text = ResourceHelper.getQuantityString(partyDescription, reservation.partySize, reservation.partySize)
            } else {
                // Takeout shows a fixed string instead of any count, even though a party
                // description was already chosen above.
                partySize.text = ResourceHelper.getString(2131887688)
            }
        }

        private fun setTitle(reservation: Reservation) {
            val experienceTitle = reservation.transaction?.experience?.title
            // Ticketed reservations prefer the experience title. When that title is null, or the
            // reservation isn't ticketed, the restaurant name is shown.
            restaurantName.text = (if (reservation.isTicketedReservation) experienceTitle else null)
                    ?: reservation.restaurantName
        }

        private fun setReservationClickHandler(reservation: Reservation) {
            resDetailsSection.setOnClickListener({ onClickReservation(reservation) })
        }

        /**
         * Sets the analytics channel before either route. Upcoming reservations open the details
         * screen for a result with request code 1008. Past reservations open the restaurant
         * profile only when restaurantId is positive. Without a launcher nothing opens.
         */
        fun onClickReservation(reservation: Reservation) {
            AnalyticsChannel.setGlobalChannel("myprofile")

            if (reservation.isUpcoming) {
                if (parent != null) {
                    val intent = ReservationDetailsActivity.startFromProfile(itemView.context, reservation)
                    parent.openActivityForResult(intent, 1008)
                }
            } else if (reservation.restaurantId > 0) {
                if (parent != null) {
                    // The !! requires restaurant to be set whenever restaurantId is positive;
                    // otherwise it throws.
                    val restaurant = RestaurantMapper.getInstance().availabilityFrom(reservation.restaurant!!)
                    val intent = RestaurantProfileActivity.startWithInitialAvailability(itemView.context, restaurant)
                    parent.openActivity(intent)
                }
            }
        }

        /**
         * Upcoming reservations show accepted guest names when that list isn't empty. Past
         * reservations show a host line only for guest invitations that still carry an invitation.
         * Every branch sets visibility, so recycled rows don't keep old text.
         */
        private fun setInviteSection(reservation: Reservation) {
            if (reservation.isUpcoming) {
                val acceptedGuests = getAcceptedGuestNames(reservation.invitation)

                if (acceptedGuests.isNotEmpty()) {
                    invitationHost.setIconResource(2131231408)
                    invitationHost.text = acceptedGuests
                    invitationHost.visibility = View.VISIBLE
                } else {
                    invitationHost.visibility = View.GONE
                }
            } else if (!reservation.isGuestInvitation) {
                invitationHost.visibility = View.GONE
            } else if (reservation.invitation != null) {
                val hostName = reservationHelper.getHostName(reservation.invitation)
                invitationHost.text = itemView.context.getString(2131886768, hostName)
                invitationHost.visibility = View.VISIBLE
            } else {
                invitationHost.visibility = View.GONE
            }
        }

        /**
         * Upcoming reservations offer inviting only when the restaurant is known and more guests
         * can be invited. Past guest invitations get no action. Other past reservations show their
         * review, or a prompt to write one.
         */
        private fun setActionSection(reservation: Reservation) {
            if (reservation.isUpcoming) {
                if (reservation.restaurant == null || !reservationHelper.canInviteMoreGuests(reservation)) {
                    actionSection.visibility = View.GONE
                } else {
                    setupInviteAdditionalSection(reservation)
                }
            } else if (reservation.isGuestInvitation) {
                actionSection.visibility = View.GONE
            } else {
                val review = reservation.review

                if (review != null) {
                    setupSeeReviewSection(review, reservation)
                } else {
                    setupWriteAReviewSection(reservation)
                }
            }
        }

        /**
         * Returns an empty string for a null invite or a null guest list, which setInviteSection
         * treats as having no guests.
         */
        private fun getAcceptedGuestNames(invite: Invite?): String {
            invite?.let {
                nameHelper.getGuestList(invite)?.let { return it }
            }

            return ""
        }

        /**
         * A missing overall rating shows as zero stars. The click opens the existing review with
         * request code 3004.
         */
        private fun setupSeeReviewSection(review: Review, reservation: Reservation) {
            actionLabel.text = itemView.context.getString(2131887477)
            ratingBar.rating = review.statistics.overallRating ?: 0f
            ratingBar.visibility = View.VISIBLE
            actionSection.visibility = View.VISIBLE

            actionSection.setOnClickListener {
                // The review object is changed in place, so the instance the reservation holds
                // keeps these ids after the tap.
                review.restaurantId = reservation.restaurantId
                review.confirmationNumber = reservation.confirmationNumber.toString()
                review.reservationId = reservation.id
                val intent = SubmitReviewActivity.start(itemView.context, review, reservation.restaurantName, reservation.userEmail)
                parent?.openActivityForResult(intent, 3004)
            }
        }

        private fun setupInviteAdditionalSection(reservation: Reservation) {
            actionLabel.text = itemView.context.getString(2131886764)
            ratingBar.visibility = View.GONE
            actionSection.visibility = View.VISIBLE

            actionSection.setOnClickListener { createInvitation(reservation) }
        }

        /**
         * A host whose reservation already has an invitation sends it at once. Otherwise the
         * reservation is parked as pending and the invite adapter starts a fetch that
         * inviteFriendsObserver completes. Analytics is tracked on both paths before any fetch
         * returns.
         */
        private fun createInvitation(reservation: Reservation) {
            if (reservation.isHost && reservation.invitation != null) {
                sendInvite(reservation)
            } else {
                pendingInviteReservation = reservation

                // The !! relies on setActionSection, which reaches this handler only when
                // restaurant isn't null.
                val requestData = CreateInviteRequest(
                        reservation.restaurant!!.id.toString(),
                        reservation.confirmationNumber.toString())

                inviteFriendsAdapter?.run {
                    // unregisterAll runs before registerObserver so that each fetch starts with
                    // only inviteFriendsObserver attached, even after repeated taps.
                    unregisterAll()
                    registerObserver(inviteFriendsObserver)
                    setRequest(requestData)
                    fetchResponse()
                }
            }

            inviteAnalytics.trackInviteGuestsTapped(reservation)
        }

        /**
         * Each tap builds a new Review from the reservation and opens it with request code 3003,
         * which is distinct from the 3004 used for an existing review.
         */
        private fun setupWriteAReviewSection(reservation: Reservation) {
            actionLabel.text = itemView.context.getString(2131887478)
            ratingBar.visibility = View.GONE
            actionSection.visibility = View.VISIBLE

            actionSection.setOnClickListener {
                val review = Review(reservation)
                val intent = SubmitReviewActivity.start(itemView.context, review, reservation.restaurantName, reservation.userEmail)
                parent?.openActivityForResult(intent, 3003)
            }
        }

        /**
         * Ticketed reservations never show points. Otherwise a premium table shows its price.
         * Points are hidden when they are zero or below, when the country has no points, or when
         * there is a premium access partner. Every other case shows regular points.
         */
        private fun setReservationPoints(reservation: Reservation) {
            if (!reservation.isTicketedReservation) {
                val points = reservation.points
                if (shouldShowPremiumTable(reservation)) {
                    showPremiumPoints(reservation)
                } else if (shouldHidePoints(points, reservation)) {
                    pointsSection.visibility = View.GONE
                } else {
                    showRegularPoints(reservation, points)
                }
            } else {
                pointsSection.visibility = View.GONE
            }
        }

        /**
         * For example, 0 points hides the section even in a country that has points.
         */
        private fun shouldHidePoints(numPoints: Int, reservation: Reservation): Boolean {
            return numPoints <= 0 || !CountryHelper.getInstance().hasPoints() || reservation.premiumAccessPartner != null
        }

        private fun showRegularPoints(reservation: Reservation, numPoints: Int) {
            itemView.context.run {
                pointsSection.visibility = View.VISIBLE
                pointsIcon.visibility = View.VISIBLE
                pointsText.text = getString(2131887820, numPoints)
                // The colour depends on whether the reservation is upcoming, via getPointsColor.
                pointsText.setTextColor(getPointsColor(reservation.isUpcoming))
            }
        }

        private fun getPointsColor(isUpcomingReservation: Boolean): Int {
            return ContextCompat.getColor(itemView.context, if (isUpcomingReservation) 2131099861 else 2131100384)
        }

        private fun showPremiumPoints(reservation: Reservation) {
            itemView.context.run {
                pointsSection.visibility = View.VISIBLE
                pointsIcon.visibility = View.GONE
                // The !! relies on shouldShowPremiumTable having checked that premiumTablePrice
                // isn't null. This path hides the icon, and showRegularPoints shows it again.
                pointsText.text = getString(2131887822, reservation.premiumTablePrice!!.amount)
                pointsText.setTextColor(ContextCompat.getColor(this, 2131100012))
            }
        }

        /**
         * A premium access partner blocks the premium price here and also the regular points in
         * shouldHidePoints.
         */
        private fun shouldShowPremiumTable(reservation: Reservation): Boolean {
            return reservation.reservationType == ReservationType.Premium
                    && reservation.premiumTablePrice != null
                    && reservation.premiumAccessPartner == null
        }

        private fun setReservationDateTime(reservation: Reservation) {
            val time = reservation.time
            val now = Calendar.getInstance()
            val resoCal = Calendar.getInstance()
            resoCal.time = time

            // Compares calendar years only, so a date last year gives true even if it was
            // yesterday. Only the past-reservation formatter receives this flag.
            val isYearChanged = now[Calendar.YEAR] != resoCal[Calendar.YEAR]

            val dateWithOptionalYear = if (reservation.isUpcoming) {
                OtDateFormatter.getUpcomingResoDateFromTodayWithTimeFormatAbbr(itemView.context, time, false)
            } else {
                OtDateFormatter.getReservationDateWithTimeFormatAbbr(time, isYearChanged, false)
            }

            reservationDate.visibility = View.VISIBLE
            placeInLine.visibility = View.GONE
            reservationDate.text = dateWithOptionalYear
        }

        /**
         * Loads the profile photo thumbnail with rounded corners and a 200 ms cross-fade, and
         * falls back to the placeholder on error. With no restaurant or no photo, the placeholder
         * itself goes through Glide so it gets the same corners. Grocery stores get their own
         * placeholder.
         */
        fun setRestaurantImage(reso: Reservation) {
            val restaurant = reso.restaurant
            val res = image.context.resources
            val cornerRadius = res.getDimensionPixelSize(2131165820)
            val placeholderImageId = if (restaurant != null && restaurant.isGroceryStore) 2131231348 else 2131231614

            if (restaurant?.profilePhoto != null) {
                val thumbnailSize = image.context.resources.getDimensionPixelSize(2131165838)
                val imageUrl = PhotoHelper.getRestaurantThumbnailUrl(restaurant.profilePhoto, thumbnailSize, restaurant.id)

                GlideApp.with(image)
                        .load(imageUrl)
                        .transform(RoundedCorners(cornerRadius))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .error(placeholderImageId)
                        .into(image)
            } else {
                GlideApp.with(image)
                        .load(placeholderImageId)
                        .transform(RoundedCorners(cornerRadius))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(image)
            }
        }

        /**
         * With empty place-in-line text the date is shown instead, because setReservationDateTime
         * makes the date visible again after the hide above.
         */
        fun setPlaceInLine(reso: Reservation) {
            reservationDate.visibility = View.GONE
            val placeInLineText = reso.placeInLineText
            if (placeInLineText.isEmpty()) {
                setReservationDateTime(reso)
                placeInLine.visibility = View.GONE
            } else {
                placeInLine.text = placeInLineText
                placeInLine.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds an availability alert. It never changes the visibility of its views, so what is shown
     * comes from the layout.
     */
    inner class AlertViewHolder(itemView: View, private val parent: ActivityLauncher?) : BaseViewHolder(itemView) {

        private val stringResolver: ReservationStringResolver = ReservationStringResolver
        private val alertDetailsSection: View = itemView.findViewById(R.id.alert_details)
        private val restaurantName: TextView = itemView.findViewById(R.id.restaurant_name)
        private val partySize: TextViewWithIcon = itemView.findViewById(R.id.party_size)
        private val reservationDate: TextViewWithIcon = itemView.findViewById(R.id.alert_reservation_date)
        private val timeRange: TextViewWithIcon = itemView.findViewById(R.id.alert_time_range)
        private val actionLabel: TextView = itemView.findViewById(R.id.additional_label)
        private val actionSection: View = itemView.findViewById(R.id.additional_section)
        private val image: AppCompatImageView = itemView.findViewById(R.id.alert_image)

        /**
         * Each setter overwrites its view's text on every bind, so recycled alert rows don't keep
         * the previous alert's values.
         */
        fun setAlert(alert: AvailabilityAlertDto) {
            setTitle(alert)
            setPartySizeText(alert)
            setAlertReservationDate(alert)
            setTimeRange(alert)

            setRestaurantImage(alert)

            setActionSection(alert)
            setAlertClickHandler(alert)
        }

        private fun setTitle(alert: AvailabilityAlertDto) {
            // A null restaurant shows an empty name.
            restaurantName.text = alert.restaurant?.name ?: ""
        }

        private fun setPartySizeText(alert: AvailabilityAlertDto) {
            // Always uses the standard party wording; alerts have no waitlist or ticketed case.
            val partyDescription = stringResolver.getReservationPartyDescription(alert.restaurant)
            partySize.text = partyDescription.run {
                ResourceHelper.getQuantityString(this, alert.partySize, alert.partySize)
            }
        }

        private fun setAlertReservationDate(alert: AvailabilityAlertDto) {
            // A missing start date falls back to the current time before the day text is computed.
            val calendar = Calendar.getInstance().apply { time = alert.startDateTime ?: Date() }
            val dateText = DateTimeUtils.getDayFromToday(calendar, itemView.context.resources)
            reservationDate.text = dateText
        }

        private fun setTimeRange(alert: AvailabilityAlertDto) {
            // The range is set only when both ends exist. Otherwise the text is left empty.
            timeRange.text = ""
            safeLet(alert.startDateTime, alert.endDateTime) { startTime, endTime ->
                val startTimeText = OtDateFormatter.getTimeFormat(startTime)
                val endTimeText = OtDateFormatter.getTimeFormat(endTime)
                timeRange.text = itemView.context.getString(2131886279, startTimeText, endTimeText)
            }
        }

        /**
         * Sets only the label and the click; the tap goes to onModifyAlertClicked.
         */
        private fun setActionSection(alert: AvailabilityAlertDto) {
            actionLabel.text = itemView.context.getString(2131886295)

            actionSection.setOnClickListener {
                onModifyAlertClicked(alert)
            }
        }

        /**
         * Uses the same loading rules as the reservation row's image, applied to the alert's
         * restaurant.
         */
        fun setRestaurantImage(alert: AvailabilityAlertDto) {
            val restaurant = alert.restaurant
            val res = image.context.resources
            val cornerRadius = res.getDimensionPixelSize(2131165820)
            val placeholderImageId = if (restaurant != null && restaurant.isGroceryStore) 2131231348 else 2131231614

            if (restaurant?.profilePhoto != null) {
                val thumbnailSize = image.context.resources.getDimensionPixelSize(2131165838)
                val imageUrl = PhotoHelper.getRestaurantThumbnailUrl(restaurant.profilePhoto, thumbnailSize, restaurant.id)

                GlideApp.with(image)
                        .load(imageUrl)
                        .transform(RoundedCorners(cornerRadius))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .error(placeholderImageId)
                        .into(image)
            } else {
                GlideApp.with(image)
                        .load(placeholderImageId)
                        .transform(RoundedCorners(cornerRadius))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(image)
            }
        }

        private fun setAlertClickHandler(alert: AvailabilityAlertDto) {
            alertDetailsSection.setOnClickListener { onAlertClicked(alert) }
        }

        /**
         * Opens the profile only for a restaurant with a positive id. The DTO is mapped to a
         * restaurant and then to availability before the intent is built.
         */
        private fun onAlertClicked(alert: AvailabilityAlertDto) {
            alert.restaurant?.takeIf { it.id > 0 }?.let {
                parent?.openActivity(RestaurantProfileActivity.startWithInitialAvailability(itemView.context, RestaurantMapper.getInstance().availabilityFrom(RestaurantMapper.getInstance().mapToRestaurant(it))))
            }
        }

        /**
         * Needs both a context and a restaurant. The mapped restaurant is added as the
         * "restaurant" extra, and NEW_TASK is set on the intent.
         */
        private fun onModifyAlertClicked(alert: AvailabilityAlertDto) {
            safeLet(itemView.context, alert.restaurant) { context, restaurant ->
                val intent = CreateAvailabilityAlertActivity.start(context, alert, "Reservations")
                        .putExtra("restaurant", RestaurantMapper.getInstance().mapToRestaurant(restaurant))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                parent?.openActivity(intent)
            }
        }
    }

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Clears the pending reservation first so a later change notification can't send again.
     * Because it starts from the application context, getInviteGuestsIntent adds
     * FLAG_ACTIVITY_NEW_TASK. When no intent can be built, a short toast is shown and the error is
     * logged.
     */
    internal fun sendInvite(reservation: Reservation) {
        pendingInviteReservation = null

        val context = OpenTableApplication.getContext()
        val intent = getInviteGuestsIntent(reservation)

        if (intent != null) {
            context.startActivity(intent)
        } else {
            val msg = context.getString(R.string.invite_friends_problem)
            AlertHelper.toastMsg(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            Timber.e(Exception(msg))
        }
    }

    /**
     * Returns null when the reservation or its invitation link is null, or when no installed
     * activity can handle the SMS intent.
     */
    private fun getInviteGuestsIntent(reservation: Reservation?): Intent? {
        return safeLet(reservation, reservation?.invitation?.link) { safeReservation, safeInvitationLink ->
            val context = OpenTableApplication.getContext()
            val intent = IntentDefinitionHelper.getInviteFriendsSmsIntent(
                    context,
                    safeReservation.partySize,
                    safeReservation.restaurant,
                    safeInvitationLink
            )

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Checking resolveActivity first keeps startActivity in sendInvite from throwing
            // ActivityNotFoundException.
            return@safeLet if (intent.resolveActivity(context.packageManager) != null) intent else null
        }
    }
}
