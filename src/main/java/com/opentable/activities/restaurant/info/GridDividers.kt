package com.opentable.activities.restaurant.info

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of [size] pixels between the cells of a grid of [columns] columns: none on the outer edges,
 * each gap shared by the two cells beside it.
 */
class GridDividers(private val size: Int, private val columns: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        outRect.left = column * size / columns
        outRect.right = size - (column + 1) * size / columns
        outRect.top = if (position >= columns) size else 0
    }
}
