package com.opentable.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/** A screen's frame whose content overlaps its app bar; the bar and its collapsing toolbar are found among its children. */
class OverlappingContentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val appBarLayout: AppBarLayout?
        get() = find(AppBarLayout::class.java)

    val collapsingToolbar: CollapsingToolbarLayout?
        get() = find(CollapsingToolbarLayout::class.java)

    private fun <T> find(type: Class<T>): T? {
        val pending = ArrayDeque<android.view.View>(listOf(this))
        while (pending.isNotEmpty()) {
            val v = pending.removeFirst()
            if (type.isInstance(v)) return type.cast(v)
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { pending.add(v.getChildAt(it)) }
        }
        return null
    }
}
