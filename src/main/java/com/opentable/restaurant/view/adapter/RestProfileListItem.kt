package com.opentable.restaurant.view.adapter

/**
 * A row of the list-based restaurant profile: its view type, its position among rows of that
 * type, and whether it stays in the list while the profile reloads.
 */
abstract class RestProfileListItem(val viewType: Int, val index: Int, val persistent: Boolean = false)
