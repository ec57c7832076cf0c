package com.opentable.analytics.adapters

/** What a dining programme's landing page reports of a page of its restaurants. */
data class LandingPageAnalyticsData(
    val cityName: String,
    val dtpType: String,
    val entryPointName: String,
    val isChaseVerified: Boolean = false
)
