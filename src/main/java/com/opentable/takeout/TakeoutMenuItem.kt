package com.opentable.takeout

import com.opentable.takeout.dto.TakeoutMenuItemDto

/** A row of a takeout menu list: a group's name, or one of its dishes. */
sealed class TakeoutMenuItem {
    data class Header(val name: String) : TakeoutMenuItem()

    data class Item(val takeoutMenuItem: TakeoutMenuItemDto, val groupName: String) : TakeoutMenuItem()
}
