package com.opentable.dataservices.mobilerest.model

/** A page of a collection's restaurants with a free table, as a search answered it. */
data class HomeItem(val collectionToken: String, val page: Int, val result: SearchResult)
