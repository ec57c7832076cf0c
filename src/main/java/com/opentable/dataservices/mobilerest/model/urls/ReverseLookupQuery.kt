package com.opentable.dataservices.mobilerest.model.urls

/** A link that opened the app, to be looked up. */
data class ReverseLookupQuery(val url: String)
