package com.opentable.dataservices.mobilerest.model

/**
 * One section of the recommendations: its recommendations, each a page of search results, and the
 * key that names the section in analytics.
 */
data class RecommendationSection(
    var analyticsKey: String? = null,
    var recommendations: List<Recommendation>? = null
) {
    /** One recommendation of a section: the restaurants it suggests. */
    data class Recommendation(var results: SearchResult? = null)
}
