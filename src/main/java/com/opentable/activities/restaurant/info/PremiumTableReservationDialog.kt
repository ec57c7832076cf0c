/*
 * Builds a confirmation dialog for booking a premium time slot, comparing the current user's
 * points with the slot's price. The init block builds the view during construction, so the user
 * and the price are read before any button can be pressed. When the user has too few points, a
 * shortfall message is shown; otherwise a redeem button labelled with the price is shown. The
 * redeem, decline and cancel paths, and a linked phrase inside a sentence, all report to the
 * Listener, and most also record an analytics label.
 */
package com.opentable.activities.restaurant.info

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.opentable.R
import com.opentable.activities.payments.PremiumTableTour
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.models.User
import com.opentable.helpers.UserDetailManager
import com.opentable.premium.PremiumAccessAnalytics

/**
 * Kotlin runs property initializers and init blocks in declaration order, so user and slotPrice
 * must stay above init, because setup reads them.
 */
class PremiumTableReservationDialog(context: Context, timeSlot: TimeSlot, private var listener: Listener) : AlertDialog(context, R.style.TokenCenterDialog) {

    val analytics: PremiumAccessAnalytics by lazy {
        PremiumAccessAnalytics()
    }
    private val user: User = UserDetailManager.get()
        .user
    private val slotPrice : Int = timeSlot.priceAmount

    /**
     * Lazy, so the colour is resolved only when a span is first drawn.
     */
    val linkColor : Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.color_Interactive, null)
    }

    init {
        setupPremiumAccessDialog()
        // Fires only on cancel, such as a back press or an outside touch. The buttons call
        // dismiss(), which does not invoke this listener, so "dismiss" is not tracked twice.
        setOnCancelListener {
            listener.onDismiss()
            analytics.trackPremiumAccessRedemptionDialog("dismiss")
        }
    }

    fun setupPremiumAccessDialog() {
        val layout = View.inflate(context, R.layout.layout_premiumtable_reservation_confirmation_dialog, null)
        setView(layout)
        setupCapitalOneLink(layout)

        // Example: price 500 and 200 points gives pointsToEarn 300, which goes into the extra
        // phrase. With 0 points the extra phrase is empty.
        if (user.points < slotPrice) {
            val spacePoints: String
            val pointsToEarn = slotPrice - user.points
            spacePoints = if (user.points > 0) {
                context.getString(R.string.premiumtable_dialog_points_needed_to_earn_txt, pointsToEarn)
            } else {
                ""
            }
            val minimumNeededString = context.getString(R.string.premiumtable_dialog_points_needed_txt, slotPrice, spacePoints)
                    .trim()
            val pointsMsg = layout.findViewById<TextView?>(R.id.premiumtable_access_not_enough_points_txt)
            if (pointsMsg != null) {
                pointsMsg.text = minimumNeededString
                pointsMsg.visibility = View.VISIBLE
            }
        } else {
            // The user has enough points: hide the shortfall text and offer redemption.
            layout.findViewById<TextView?>(R.id.premiumtable_access_not_enough_points_txt)?.let {
                it.visibility = View.GONE
            }
            layout.findViewById<Button?>(R.id.continueBooking_with_points_btn)?.let {
                it.visibility = View.VISIBLE
                it.text = context.getString(R.string.premiumtable_dialog_redeem_txt, slotPrice)
                // The listener is notified before the dialog closes, and the analytics label is
                // recorded last.
                it.setOnClickListener {
                    listener.onContinueWithPoints()
                    dismiss()
                    analytics.trackPremiumAccessRedemptionDialog("redeem_points")
                }
            }
        }

        // Opens the tour screen with the source label "Premium Dialog". The dialog stays open
        // behind it.
        layout.findViewById<View>(R.id.learn_more_link).setOnClickListener {
            context.startActivity(PremiumTableTour.start(context, "Premium Dialog"))
        }

        layout.findViewById<Button?>(R.id.continueBooking_no_points_btn)?.let {
            it.setOnClickListener {
                listener.onDismiss()
                dismiss()
                analytics.trackPremiumAccessRedemptionDialog("decline")
            }
        }
    }

    fun setupCapitalOneLink(layout: View) {
        val charSequence = context.getString(R.string.premiumtable_dialog_capitol_one_hotlink_txt)
        val charSequenceLength = charSequence.length
        val modifiedLinkText = SpannableString(context.getString(R.string.premiumtable_dialog_capitol_one_txt, charSequence))
        // Finds where the inserted link phrase landed in the formatted sentence, so the span
        // covers exactly that phrase.
        val indexOf = modifiedLinkText.indexOf(charSequence)
        modifiedLinkText.setSpan(CustomClickableSpan(), indexOf, indexOf + charSequenceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val capitolOneLink = layout.findViewById<TextView>(R.id.premiumtable_capitolone_link_txt)
        capitolOneLink.text = modifiedLinkText
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        capitolOneLink.movementMethod = LinkMovementMethod.getInstance()
        capitolOneLink.visibility = View.VISIBLE
    }

    inner class CustomClickableSpan : ClickableSpan() {

        /**
         * Unlike the buttons, this does not call dismiss() on the dialog and records no analytics
         * label.
         */
        override fun onClick(widget: View) {
            listener.onVerifyCard()
            listener.onDismiss()
        }

        /**
         * Drops the default underline and paints the phrase in linkColor.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.linkColor = R.color.color_Interactive
            ds.color = linkColor
        }
    }

    interface Listener {
        fun onDismiss()
        fun onContinueWithPoints()
        fun onVerifyCard()
    }
}
