/*
 * Singleton sub-header entry for the summary list, passing 3 to its parent constructor.
 */
package com.opentable.experience.transaction.summary

object ExperienceSummarySubHeader : ExperiencesSummaryListItems(3)
