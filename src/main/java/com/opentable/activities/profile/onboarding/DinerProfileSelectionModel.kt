package com.opentable.activities.profile.onboarding

/** The diner-profile choices being made during onboarding, shared by its sheets. */
object DinerProfileSelectionModel {
    var selectedDislikedCuisines: List<String>? = null
}
