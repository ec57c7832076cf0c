package com.opentable.views.lists

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section that the top row belongs to drawn over the top of a vertical
 * list; the next section's header pushes it up as it scrolls in.
 */
class VerticalStickyHeaderItemDecoration(private val manager: Manager) : RecyclerView.ItemDecoration() {

    /** What the list's adapter tells the decoration about its sections. */
    interface Manager {
        /** Position of the header row of the section that holds itemPosition. */
        fun headerPositionForItem(itemPosition: Int): Int

        fun bindHeader(header: View, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean

        @LayoutRes
        fun headerLayout(headerPosition: Int): Int
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val top = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(top)
        if (topPosition == RecyclerView.NO_POSITION) {
            return
        }
        val headerPosition = manager.headerPositionForItem(topPosition)
        val header = LayoutInflater.from(parent.context).inflate(manager.headerLayout(headerPosition), parent, false)
        manager.bindHeader(header, headerPosition)
        layout(parent, header)

        // The first header row below the sticky header's bottom edge pushes it up.
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && manager.isHeader(position)) {
                if (child.top < header.height) {
                    offset = child.top - header.height
                }
                break
            }
        }
        canvas.save()
        canvas.translate(0f, offset.toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    private fun layout(parent: ViewGroup, header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)
        header.measure(childWidth, childHeight)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }
}
