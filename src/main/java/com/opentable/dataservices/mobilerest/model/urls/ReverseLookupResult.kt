package com.opentable.dataservices.mobilerest.model.urls

/** What a link stands for: the site's path with its query (e.g. a collection token) and the full address. */
data class ReverseLookupResult(val path: String? = null, val url: String? = null)
