package com.opentable.analytics.models

/**
 * What started a session; a session the user opened himself is ORGANIC.
 */
enum class StartSource(val sourceName: String) {
    ORGANIC("organic")
}
