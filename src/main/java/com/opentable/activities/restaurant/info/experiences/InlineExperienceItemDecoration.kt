/*
 * Adds the margin_small dimension as a left gap before every experience card except the first.
 */
package com.opentable.activities.restaurant.info.experiences

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R

/** Space between the experience cards, none before the first. */
class InlineExperienceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // No gap for position 0 or for a view with no adapter position.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = view.resources.getDimensionPixelSize(R.dimen.margin_small)
        }
    }
}
