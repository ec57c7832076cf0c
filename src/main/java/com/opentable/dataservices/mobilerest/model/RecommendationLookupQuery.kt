package com.opentable.dataservices.mobilerest.model

/** Asks for the collection that the token names. */
data class RecommendationLookupQuery(val collectionToken: String)
