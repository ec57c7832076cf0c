/*
 * Defines a sealed set of Adjust analytics events, each subclass fixing its event token and its
 * callback parameters. The init block adds every entry with a non-null value as a callback
 * parameter and skips entries whose value is null.
 */
package com.opentable.adjustanalytics

import com.adjust.sdk.AdjustEvent

sealed class OTAdjustEvent(private val eventToken: String, customParameters: Map<String, String?>) :
    AdjustEvent(eventToken) {

    init {
        customParameters.forEach { (key, value) ->
            value?.let {
                addCallbackParameter(key, it)
            }
        }
    }

    class SignInEvent : OTAdjustEvent("jdamjn", emptyMap())

    /**
     * The default trackingId is not null, so an "id" callback parameter is still added when no id
     * is given.
     */
    class ConfirmedReservationEvent(trackingId: String = "") : OTAdjustEvent("qf9pme", mapOf("id" to trackingId))

    class PremiumReservationEvent(trackingId: String = "") : OTAdjustEvent("tbe0b5", mapOf("id" to trackingId))

    class FullRegistrationEvent : OTAdjustEvent("186neg", emptyMap())

    /**
     * SearchEvent is the only open subclass, so it alone can be extended to reuse its token.
     */
    open class SearchEvent : OTAdjustEvent("jljmg9", emptyMap())

    class FiltersAppliedEvent : OTAdjustEvent("nlc8hk", emptyMap())

    class ViewedRestaurantReviewsEvent : OTAdjustEvent("5gpi9y", emptyMap())

    class ViewedMenuEvent : OTAdjustEvent("wzff2z", emptyMap())

    class SelectedTimeSlotEvent : OTAdjustEvent("lukcnp", emptyMap())

    class ViewedRestaurantEvent : OTAdjustEvent("bccrf2", emptyMap())

    class ReservationCancelledEvent : OTAdjustEvent("dfnza1", emptyMap())

    class DirectRestaurantSelectedEvent : OTAdjustEvent("8sig6l", emptyMap())

    class NotifyMeSetEvent : OTAdjustEvent("d7uuc6", emptyMap())
}
