package com.opentable.dataservices.mobilerest.model

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery

/** A search of one page of a collection's restaurants, by the collection's token, for the query's date, time, party and place. */
data class HomeSearchRequest(val collectionToken: String, val query: PersonalizerQuery)
