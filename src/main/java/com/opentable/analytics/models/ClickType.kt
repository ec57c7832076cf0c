package com.opentable.analytics.models

/**
 * What kind of element a click event reports.
 */
enum class ClickType {
    NOTIFICATION
}
