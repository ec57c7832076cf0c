/*
 * Lists app screens for analytics, each paired with the pageName string that is reported for it.
 * The constant name and pageName can differ: SAVED reports as "favorites".
 */
package com.opentable.analytics.models

enum class AppPage constructor(val pageName: String) {
    COLLECTION_RESULTS("collection_results"),
    SEARCH_RESULTS("search"),
    PROMOTIONS("promotions"),
    START_PAGE("start_page"),
    HOME_PAGE("home_page"),
    POINTS_OF_INTEREST("points_of_interest"),
    RESTAURANT_PROFILE("restaurant_profile"),
    UPCOMING_RESERVATION("upcoming_reservation"),
    CONFIRM_RESERVATION("confirm_reservation"),
    REVIEW_SUBMISSION("review_submission"),
    SAVED("favorites"),
    EXPERIENCE_PROFILE("experience_profile"),
    REDEEMED_POINT_REDEMPTION("redeemed_point_redemption"),
    CODE_ENTRY("code_entry"),
    UNKNOWN("unknown")
}
