/*
 * Singleton list entry for the paid-info row, passing 24 to ExperiencesSummaryListItems.
 */
package com.opentable.experience.transaction.summary

object ExperienceSummaryPaidInfoItem : ExperiencesSummaryListItems(
    24
)
