package com.opentable.experience

/** The experience screens' analytics, under the name the detail presenter uses. */
typealias ExperiencesAnalyticsAdapter = com.opentable.experience.analytics.ExperienceAnalyticsAdapter
