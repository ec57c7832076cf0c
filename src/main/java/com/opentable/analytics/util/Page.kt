package com.opentable.analytics.util

/** A page of the app as analytics names it. */
enum class Page(val pageName: String) {
    SAPPHIRE_RESERVE_DINING_PROGRAM("sapphire reserve dining program")
}
