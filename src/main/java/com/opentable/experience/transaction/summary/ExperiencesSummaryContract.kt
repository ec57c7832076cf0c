/*
 * Lists the calls the summary presenter makes on its view: show list items, confirm the
 * experience, go back to add-ons, apply a selected tip, and report an error.
 */
package com.opentable.experience.transaction.summary

import com.opentable.checkout.CheckoutTip
import com.opentable.experience.ExperienceSummaryInfo

interface ExperiencesSummaryContract {
    interface View {
        fun showData(data: List<ExperiencesSummaryListItems>)
        fun confirmExperience(info: ExperienceSummaryInfo)
        fun goBackToAddOns()
        fun updateTotalWithTip(tip: CheckoutTip)
        fun handleError()
    }
}
