/*
 * Singleton progress entry for the summary list, passing 0 to its parent constructor.
 */
package com.opentable.experience.transaction.summary

object ProgressItem : ExperiencesSummaryListItems(
    0
)
