package com.opentable.restaurant.view.adapter

import com.opentable.global.GlobalState

/** The date, time and party row of the list-based restaurant profile, showing the search state. */
data class DTP(val state: GlobalState)
