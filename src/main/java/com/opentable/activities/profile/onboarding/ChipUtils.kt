package com.opentable.activities.profile.onboarding

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/** The onboarding sheets' choices as checkable chips, each tagged with its option's key. */
object ChipUtils {

    interface ChipOption {
        val preferenceKey: String
        val labelRes: Int
    }

    /** One chip an option (from chipLayout), checked when its key is selected. */
    fun <T : ChipOption> populateChips(
        chipGroup: ChipGroup,
        options: List<T>,
        selectedKeys: List<String>,
        context: Context,
        chipLayout: Int,
        onCheckedChanged: ((String, Boolean) -> Unit)?
    ) {
        chipGroup.removeAllViews()
        options.forEach { option ->
            val chip = LayoutInflater.from(context).inflate(chipLayout, chipGroup, false) as Chip
            chip.text = context.getString(option.labelRes)
            chip.tag = option.preferenceKey
            chip.isCheckable = true
            chip.isChecked = option.preferenceKey in selectedKeys
            chip.setOnCheckedChangeListener { _, checked -> onCheckedChanged?.invoke(option.preferenceKey, checked) }
            chipGroup.addView(chip)
        }
    }

    /** The keys of the checked chips, in their order. */
    fun getSelectedChips(chipGroup: ChipGroup): List<String> =
        (0 until chipGroup.childCount).map { chipGroup.getChildAt(it) }
            .filter { it is Chip && it.isChecked }
            .map { it.tag as String }
}
