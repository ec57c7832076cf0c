package com.opentable.utils

import com.opentable.takeout.dto.TakeoutMenuItemDto

/** A takeout dish can be shown and ordered when it has an id, a name and a price. */
fun isValid(item: TakeoutMenuItemDto?): Boolean =
    item != null && !item.id.isNullOrEmpty() && !item.name.isNullOrEmpty() && item.price != null
