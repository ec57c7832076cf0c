/*
 * Immutable picker row with header text and flag, contact, color resource and selection; it
 * defaults to ice_cream and unselected.
 */
package com.opentable.contactpicker.domain

import androidx.annotation.ColorRes
import com.opentable.contactpicker.R
import com.opentable.contactpicker.data.Contact

data class ContactPickerListItem(
    val showHeader: Boolean,
    val sectionHeader: String?,
    val contact: Contact? = null,
    @ColorRes val profileColor: Int = R.color.ice_cream,
    val selected: Boolean = false
)
