/*
 * Kinds of item, each paired with the lowercase string held in trackingName.
 */
package com.opentable.analytics.models

enum class ItemType(val trackingName: String) {
    RESTAURANT("restaurant"),
    CUISINE("cuisine"),
    LOCATION("location")
}
