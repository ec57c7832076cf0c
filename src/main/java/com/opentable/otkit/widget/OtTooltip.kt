/*
 * Shows an OtTooltipView inside a PopupWindow. The constructor passes the arrow, icon, offset and
 * text settings to the view's init, wraps the view in a window of the given width and wrap-content
 * height, wires the close paths and registers with the owner's lifecycle. A touch outside the
 * window or a click on the close view calls the listener's onClosed, which calls dismiss.
 * ON_DESTROY of the owner also calls dismiss.
 */
package com.opentable.otkit.widget

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class OtTooltip(
    private val context: Context,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val heightOffset: Int = 0,
    arrowOrientation: ArrowOrientation = ArrowOrientation.BOTTOM,
    tooltipIcon: Int,
    arrowOffsetMultiplier: Float = 1.0f, title: String? = null,
    message: String? = null,
    lifecycleOwner: LifecycleOwner
) : LifecycleObserver {

    enum class ArrowOrientation { TOP, BOTTOM, START, END }

    /**
     * dismiss acts only while this is true and clears it first, so a second call does nothing.
     */
    private var isShowing: Boolean = false
    private var tooltipListener: TooltipListener = object : TooltipListener {
        override fun onClicked() {
        }

        override fun onClosed() {
            dismiss()
        }

        override fun onDismissed() {
        }
    }
    private val tooltipLayout = OtTooltipView(context)
    private val tooltipWindow: PopupWindow

    val measuredWidth: Int
        get() = width

    init {
        tooltipLayout.init(arrowOrientation, tooltipIcon, arrowOffsetMultiplier, title, message)
        tooltipWindow =
            PopupWindow(tooltipLayout, measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTooltipListeners()
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun setTooltipListeners() {
        tooltipWindow.setOnDismissListener {
            tooltipListener.onDismissed()
        }
        // Lets the window receive the ACTION_OUTSIDE events that the interceptor below handles.
        tooltipWindow.isOutsideTouchable = true
        // A touch outside the popup closes the tooltip
        tooltipWindow.setTouchInterceptor { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_OUTSIDE -> {
                    tooltipListener.onClosed()
                    true
                }
                else -> false
            }
        }
        // Replaces the click listener that OtTooltipView set on this same view in its constructor,
        // so a close click reaches this class's listener and not the view's tooltipListener.
        tooltipLayout.tooltipClose.setOnClickListener {
            tooltipListener.onClosed()
        }
    }

    fun dismiss() {
        if (isShowing) {
            isShowing = false
            // The window is dismissed later, from the view's message queue, and not within the
            // caller's frame.
            tooltipLayout.post {
                tooltipWindow.dismiss()
            }
        }
    }

    interface TooltipListener {
        fun onClosed()
        fun onClicked()
        fun onDismissed()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismiss()
    }
}
