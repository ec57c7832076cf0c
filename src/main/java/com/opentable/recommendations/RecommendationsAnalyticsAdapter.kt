package com.opentable.recommendations

import com.opentable.analytics.adapters.BaseOpenTableAnalyticsAdapter

/** The recommendations' analytics. */
class RecommendationsAnalyticsAdapter : BaseOpenTableAnalyticsAdapter()
