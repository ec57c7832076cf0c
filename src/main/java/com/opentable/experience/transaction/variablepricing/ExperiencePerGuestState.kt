/*
 * Navigation and error callbacks for a per-guest experience pricing flow.
 */
package com.opentable.experience.transaction.variablepricing

interface ExperiencePerGuestState {
    fun showSummaryFragment()

    fun showAddOnsScreen()

    fun handlePerPersonError()
}
