package com.opentable.experience.transaction.summary

import com.opentable.checkout.CheckoutTip
import com.opentable.checkout.RedemptionTier
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsDto

/** A row of the experience summary; [viewType] tells the adapter which kind. */
open class ExperiencesSummaryListItems(val viewType: Int)

/** The experience, its restaurant, the party and the time booked. */
class ExperienceSummaryHeaderListItem(val offerName: String?, val restaurantName: String?, val partySize: Int, val time: Long) :
    ExperiencesSummaryListItems(1)

/** The tips the diner may pick. */
class ExperienceSummaryTip(val position: Int, val tips: List<CheckoutTip>?, val isRequired: Boolean) : ExperiencesSummaryListItems(2)

/** The point tiers the diner may spend, with the diner's points. */
class ExperienceSummaryPointDiscount(
    val tiers: List<RedemptionTier>,
    val userPoints: Int,
    val showMinimumChargeInfo: Boolean,
    val minimumChargeText: String?
) : ExperiencesSummaryListItems(4)

class ExperienceSummaryHeader(val title: String?) : ExperiencesSummaryListItems(5)

/** The experience's own line: what was booked, the price a guest and the amount. */
class ExperienceSummaryItem(val description: String?, val pricingDetails: String?, val amount: String?) : ExperiencesSummaryListItems(6)

object ExperienceSummaryDivider : ExperiencesSummaryListItems(7)

class ExperienceAddOnTotalItem(val addOn: ExperienceTotalsDto.AddOnTotal, val currencyCode: String?) : ExperiencesSummaryListItems(8)

class ExperienceSubtotalItem(val text: String?) : ExperiencesSummaryListItems(9)

class ExperiencePointDiscountItem(val points: Int, val text: String?) : ExperiencesSummaryListItems(10)

class ExperienceFeeItem(val title: String, val price: String, val isSelected: Boolean = false) : ExperiencesSummaryListItems(11)

class ExperienceTaxItem(val text: String?, val isTotalTax: Boolean) : ExperiencesSummaryListItems(12)

class ExperienceTipItem(val formattedValue: String?) : ExperiencesSummaryListItems(13)

class ExperienceTotalItem(val totalText: String?, val pretaxText: String?) : ExperiencesSummaryListItems(14)

class ExperienceSummarySpecialRequestItem(val request: String?) : ExperiencesSummaryListItems(15)

/** What the diner does on the summary's rows. */
sealed class ExperienceSummaryEvent

/** Go back to change the add-ons. */
object EditAddOn : ExperienceSummaryEvent()

/** The special request as typed. */
class SpecialRequest(val request: String?) : ExperienceSummaryEvent()
