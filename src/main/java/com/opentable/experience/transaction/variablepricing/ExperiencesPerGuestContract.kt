package com.opentable.experience.transaction.variablepricing

/**
 * Presenter-to-screen calls of the per-guest step of a variable-priced experience's checkout.
 */
interface ExperiencesPerGuestContract {
    interface View {
        fun showData(data: List<ExperiencesPerGuestListItem>)

        /** The guests chosen so far (of the party size). */
        fun updateAddOnItems(quantity: Int?)

        /** The price of the guests chosen so far; null while none is chosen. */
        fun updateContinueButtonPrice(price: String?)

        /** The selection is kept for the checkout: go on to its next step. */
        fun perGuestDone()

        fun perGuestError()
    }
}
