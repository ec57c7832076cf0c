package com.opentable.confirmation.experience.addons

/** The screen that hosts the experience checkout steps: where the add-ons step goes on. */
interface ExperienceAddOnsState {
    fun showSummaryFragment()

    fun handleAddOnsError()
}
