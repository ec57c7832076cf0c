package com.opentable.analytics.adapters

/**
 * Analytics of the photos a diner picks to add to a restaurant's gallery.
 */
class SubmitAttachmentsAnalyticsAdapter : BaseOpenTableAnalyticsAdapter() {
    fun trackPhotosSelected() {
        mixPanelAdapter.service.track("Restaurant Photos Selected")
    }
}
