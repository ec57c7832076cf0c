package com.opentable.restaurant.reviews.api

/**
 * Data access for the restaurant's review screens. The review search screen only hands the
 * diner's keyword back to its host, so it asks nothing of it.
 */
open class ReviewsMVPInteractor
