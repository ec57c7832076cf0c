/*
 * Puts an 8 dp gap to the left of every delivery partner item except the first.
 */
package com.opentable.activities.restaurant.info.delivery

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the delivery partner buttons. */
class DeliveryItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and unattached views (NO_POSITION, -1) get no gap; at a density of 2.75 the
        // gap is 22 px.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = (SPACE_DP * view.resources.displayMetrics.density).toInt()
        }
    }

    private companion object {
        const val SPACE_DP = 8
    }
}
