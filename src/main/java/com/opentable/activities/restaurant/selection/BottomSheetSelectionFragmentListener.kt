package com.opentable.activities.restaurant.selection

import androidx.fragment.app.DialogFragment

/** What the screen hears from the offer sheet. */
interface BottomSheetSelectionFragmentListener {
    fun onEmptyList(fragment: DialogFragment)
    fun onCancel(fragment: DialogFragment)
    fun onDone(selectedItem: BottomSheetSelectionItem?, fragment: DialogFragment)
    fun onDismiss()
}
