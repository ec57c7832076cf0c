package com.opentable.restaurant.view.adapter

import com.opentable.models.CustomDayMessage
import java.util.Date

// 23 is the list item view type for day messages
data class DayMessage(val date: Date?, val messages: List<CustomDayMessage>?):RestProfileListItem(23, 0)
