package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A table held for the diner while the booking is completed: its lock id, the time held, and what
 * the restaurant asks of the booking (a card hold or deposit and its messages, the opt-ins to offer).
 */
@Parcelize
data class SlotLock(
    var id: String? = null,
    var rid: Int = 0,
    var date: Date? = null,
    var partySize: Int = 0,
    var expiresAt: Date? = null,
    var creditCardPolicyType: CreditCardPolicyType? = null,
    var creditCardMessage: String? = null,
    var thirdPartyCreditCardFormUrl: String? = null,
    var thirdPartyCreditCardFinePrintMessage: String? = null,
    var creditCardDepositSummary: CreditCardDepositSummary? = null,
    var depositTotalSummary: DepositTotalSummary? = null,
    var optIns: OptInPolicies? = null,
    var stripeKey: String? = null,
    var creditCardLockURL: String? = null,
    var cancellationPolicy: CancellationPolicy? = null
) : Parcelable {

    /** Whether the booking needs a card: a hold or a deposit. */
    val requiresCreditCard: Boolean
        get() = creditCardPolicyType != null && creditCardPolicyType != CreditCardPolicyType.UNKNOWN

    /** The opt-ins the confirmation offers for this restaurant, each shown or not and preset. */
    @Parcelize
    data class OptInPolicies(
        var opentableEmailPolicy: OptInPolicy? = null,
        var restaurantEmailPolicy: OptInPolicy? = null,
        var smsOptIn: OptInPolicy? = null
    ) : Parcelable

    @Parcelize
    data class OptInPolicy(
        var shouldShow: Boolean = false,
        var toggleValue: Boolean = false
    ) : Parcelable
}
