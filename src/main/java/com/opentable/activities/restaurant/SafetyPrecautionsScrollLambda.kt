/*
 * Scrolls the sticky scroll view so that the safety section's dismiss button lands just below the
 * time slot panel. The panel's height counts only while it has sticky views.
 */
package com.opentable.activities.restaurant

import android.view.View
import com.opentable.R
import com.opentable.activities.restaurant.info.TimeSlotPanel
import com.opentable.ui.view.StickyNestedScrollView

internal class SafetyPrecautionsScrollLambda(private val activity: RestaurantProfileActivity)
    : Function2<View, StickyNestedScrollView, Boolean> {

    override fun invoke(safeAttributeFragmentView: View, safeInfoScrollView: StickyNestedScrollView): Boolean {
        // The scroll runs 100 ms later and reads positions at that time. The returned Boolean only
        // reports whether the task was queued, not whether any scroll happened.
        return safeInfoScrollView.postDelayed({
            val positiononScrollView = safeAttributeFragmentView.top
            val thanksButtonDistanceFromTop =
                    safeAttributeFragmentView.findViewById<View>(R.id.errpr_dismiss_button)?.top ?: 0

            val timeSlotsPanelHeight = activity
                    .findViewById<TimeSlotPanel?>(R.id.timeslots_panel)
                    ?.let { timeslotsPanel -> if(timeslotsPanel.hasStickyViews()) timeslotsPanel.height else 0 }
                    ?: 0

            // Example: a section top of 400, a button top of 120 within it and an 80-high sticky
            // panel give a target of 440. A missing button or panel counts as 0.
            safeInfoScrollView.smoothScrollTo(0,
                    positiononScrollView + thanksButtonDistanceFromTop - timeSlotsPanelHeight)
        }, 100)
    }
}
