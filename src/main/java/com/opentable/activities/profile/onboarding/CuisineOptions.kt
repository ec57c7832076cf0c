package com.opentable.activities.profile.onboarding

import com.opentable.R

/** The cuisines a diner can like or dislike, by the key the diner profile stores. */
enum class CuisineOptions(override val preferenceKey: String, override val labelRes: Int) : ChipUtils.ChipOption {
    ITALIAN("italian", R.string.cuisine_option_italian),
    JAPANESE("japanese", R.string.cuisine_option_japanese),
    MEXICAN("mexican", R.string.cuisine_option_mexican),
    SEAFOOD("seafood", R.string.cuisine_option_seafood),
    FRENCH("french", R.string.cuisine_option_french),
    VEGETARIAN("vegetarian", R.string.cuisine_option_vegetarian)
}
