package com.opentable.models

/**
 * The kind of a restaurant's offer, where it changes how the booking is paid.
 */
enum class OfferType {
    TAKEOUT
}
