/*
 * Draws the tooltip's body, icon, title, message, close view and arrow from one inflated layout,
 * and places the arrow on a chosen side. Each constructor looks up the child views, then runs
 * setContentBoundaries, setArrow and setTooltipListeners with the default settings (arrow BOTTOM,
 * multiplier 1.0). init stores new settings and reruns the first two, so padding and arrow
 * position reflect the latest init. setContentBoundaries pads the view by side. setArrow builds
 * new layout params for the arrow and adds rules to the body's params so the two sit next to each
 * other.
 */
package com.opentable.otkit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.opentable.otkit.R
import com.opentable.otkit.widget.OtTooltip.ArrowOrientation
import com.opentable.otkit.widget.OtTooltip.TooltipListener

class OtTooltipView : FrameLayout {
    private var message: String? = null
    private var title: String? = null
    private var tooltipIcon: Int = 0
    /**
     * The handlers from setTooltipListeners read this at click time, so it can be set after
     * construction; while it is null, clicks do nothing. OtTooltip replaces the close view's
     * handler with its own.
     */
    var tooltipListener: TooltipListener? = null
    private var arrowOrientation: ArrowOrientation = ArrowOrientation.BOTTOM
    private var arrowOffsetMultiplier = 1.0f

    /**
     * inflate with this as root returns this view, so padding and the click listener set on
     * tooltipLayout apply to the whole tooltip.
     */
    private val tooltipLayout: View
    private val tooltipArrow: View
    private val tooltipIconView: ImageView
    private val tooltipBody: View
    private val tooltipTitle: TextView
    private val tooltipMessage: TextView
    val tooltipClose: View

    /**
     * The property defaults above are assigned before this body runs, so the layout steps here use
     * arrow BOTTOM and multiplier 1.0. The lookups must come first because those steps read the
     * child views.
     */
    constructor(context: Context) : super(context) {
        tooltipLayout = inflate(context, R.layout.ot_tooltip_layout, this)
        tooltipArrow = tooltipLayout.findViewById<View>(R.id.tooltip_arrow)
        tooltipIconView = tooltipLayout.findViewById<ImageView>(R.id.tooltip_icon)
        tooltipBody = tooltipLayout.findViewById<View>(R.id.tooltip_body)
        tooltipTitle = tooltipLayout.findViewById<TextView>(R.id.tooltip_title)
        tooltipMessage = tooltipLayout.findViewById<TextView>(R.id.tooltip_message)
        tooltipClose = tooltipLayout.findViewById<View>(R.id.tooltip_close)
        setContentBoundaries()
        setArrow()
        setTooltipListeners()
    }

    /**
     * Same lookups and layout steps as the first constructor; this is the constructor used when
     * the view is inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        tooltipLayout = inflate(context, R.layout.ot_tooltip_layout, this)
        tooltipArrow = tooltipLayout.findViewById<View>(R.id.tooltip_arrow)
        tooltipIconView = tooltipLayout.findViewById<ImageView>(R.id.tooltip_icon)
        tooltipBody = tooltipLayout.findViewById<View>(R.id.tooltip_body)
        tooltipTitle = tooltipLayout.findViewById<TextView>(R.id.tooltip_title)
        tooltipMessage = tooltipLayout.findViewById<TextView>(R.id.tooltip_message)
        tooltipClose = tooltipLayout.findViewById<View>(R.id.tooltip_close)
        setContentBoundaries()
        setArrow()
        setTooltipListeners()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        tooltipLayout = inflate(context, R.layout.ot_tooltip_layout, this)
        tooltipArrow = tooltipLayout.findViewById<View>(R.id.tooltip_arrow)
        tooltipIconView = tooltipLayout.findViewById<ImageView>(R.id.tooltip_icon)
        tooltipBody = tooltipLayout.findViewById<View>(R.id.tooltip_body)
        tooltipTitle = tooltipLayout.findViewById<TextView>(R.id.tooltip_title)
        tooltipMessage = tooltipLayout.findViewById<TextView>(R.id.tooltip_message)
        tooltipClose = tooltipLayout.findViewById<View>(R.id.tooltip_close)
        setContentBoundaries()
        setArrow()
        setTooltipListeners()
    }

    /**
     * Stores the settings and fills the text and icon, then lays out the padding and the arrow
     * again for the stored settings.
     */
    fun init(
        arrowOrientation: ArrowOrientation,
        tooltipIcon: Int,
        arrowOffsetMultiplier: Float,
        title: String?,
        message: String?
    ) {
        this.arrowOrientation = arrowOrientation
        this.tooltipIcon = tooltipIcon
        this.arrowOffsetMultiplier = arrowOffsetMultiplier
        this.title = title
        this.message = message
        tooltipMessage.text = message
        tooltipTitle.text = title
        // tooltipIcon must be a drawable resource id, because ContextCompat.getDrawable throws
        // Resources.NotFoundException for an id it cannot resolve.
        tooltipIconView.setImageDrawable(ContextCompat.getDrawable(context, tooltipIcon))
        // Redoes the layout that the constructor did with the default settings.
        setContentBoundaries()
        setArrow()
    }

    fun setTooltipListeners() {
        tooltipClose.setOnClickListener {
            tooltipListener?.onClosed()
        }
        tooltipLayout.setOnClickListener {
            tooltipListener?.onClicked()
        }
    }

    /**
     * TOP and BOTTOM pad all four sides with the arrow height. START and END get the same padding
     * as each other: arrow width on the left and bottom, the regular gutter on the top and right.
     * The padding goes on this view, the root that holds both body and arrow.
     */
    fun setContentBoundaries() {
        when (arrowOrientation) {
            ArrowOrientation.TOP, ArrowOrientation.BOTTOM -> {
                val arrowSize = context.resources.getDimensionPixelSize(R.dimen.tooltip_arrow_height)
                tooltipLayout.setPadding(arrowSize, arrowSize, arrowSize, arrowSize)
            }
            ArrowOrientation.START -> {
                val marginSize =
                    context.resources.getDimensionPixelSize(R.dimen.rhythm48_regular_gutter)
                val arrowWidth =
                    context.resources.getDimensionPixelSize(R.dimen.tooltip_arrow_width)
                tooltipLayout.setPadding(arrowWidth, marginSize, marginSize, arrowWidth)
            }
            ArrowOrientation.END -> {
                val marginSize =
                    context.resources.getDimensionPixelSize(R.dimen.rhythm48_regular_gutter)
                val arrowWidth =
                    context.resources.getDimensionPixelSize(R.dimen.tooltip_arrow_width)
                tooltipLayout.setPadding(arrowWidth, marginSize, marginSize, arrowWidth)
            }
        }
    }

    fun setArrow() {
        // tooltipBody's parent must be a RelativeLayout, or this cast throws. These are the body's
        // live params, so rules added below stay across calls (the constructor's pass and each
        // init). The arrow gets a new params object on every call.
        val bodyLayoutRule = tooltipBody.layoutParams as RelativeLayout.LayoutParams

        val arrowWidth = context.resources.getDimensionPixelSize(R.dimen.tooltip_arrow_width)
        val arrowHeight = context.resources.getDimensionPixelSize(R.dimen.tooltip_arrow_height)
        val arrowLayoutRule =
            RelativeLayout.LayoutParams(arrowWidth, arrowHeight)

        // For TOP and START the body is placed below or after the arrow; for BOTTOM and END the
        // arrow is placed below or after the body. The rotation turns the one arrow view to face
        // each side.
        when (arrowOrientation) {
            ArrowOrientation.TOP -> {
                bodyLayoutRule.addRule(RelativeLayout.BELOW, R.id.tooltip_arrow)
                tooltipArrow.rotation = 0.0f
            }
            ArrowOrientation.BOTTOM -> {
                arrowLayoutRule.addRule(RelativeLayout.BELOW, R.id.tooltip_body)
                tooltipArrow.rotation = 180.0f
            }
            ArrowOrientation.START -> {
                bodyLayoutRule.addRule(RelativeLayout.END_OF, R.id.tooltip_arrow)
                tooltipArrow.rotation = -90.0f
            }
            ArrowOrientation.END -> {
                arrowLayoutRule.addRule(RelativeLayout.END_OF, R.id.tooltip_body)
                tooltipArrow.rotation = 90.0f
            }
        }

        when (arrowOrientation) {
            ArrowOrientation.TOP, ArrowOrientation.BOTTOM -> {
                // width is this view's laid-out width. It is 0 before the first layout, as during
                // the constructor's call. Once the view is laid out, the multiplier is a fraction
                // of that width from the start edge: width 400 and multiplier 0.25 give a start
                // margin of 100.
                if (width > 0) {
                    val viewWidth = width
                    arrowLayoutRule.marginStart = (viewWidth * arrowOffsetMultiplier).toInt()
                    arrowLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_START)
                } else {
                    // The integer division happens first: an arrow width of 25 gives 12, times 1.0
                    // is 12 and times 0.0 is 0. Only the exact values 0.0f and 1.0f pick an edge;
                    // any other multiplier centers the arrow, and widthX goes unused.
                    val widthX = ((arrowWidth / 2) * arrowOffsetMultiplier).toInt()
                    when (arrowOffsetMultiplier) {
                        0.0f -> {
                            arrowLayoutRule.leftMargin = widthX
                            arrowLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_START)
                        }
                        1.0f -> {
                            arrowLayoutRule.rightMargin = widthX
                            arrowLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_END)
                        }
                        else -> {
                            arrowLayoutRule.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        }
                    }
                }
            }
            ArrowOrientation.START, ArrowOrientation.END -> {
                // Shadows View.width inside this branch. It is the same computation as widthX,
                // applied as a top margin at 0.0f or a bottom margin at 1.0f.
                val width = ((arrowWidth / 2) * arrowOffsetMultiplier).toInt()
                when (arrowOffsetMultiplier) {
                    0.0f -> {
                        arrowLayoutRule.topMargin = width
                        arrowLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                    1.0f -> {
                        arrowLayoutRule.bottomMargin = width
                        arrowLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                    else -> {
                        arrowLayoutRule.addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                }
            }
        }

        // setMargins writes all four margins, left and right as the large gutter and top and
        // bottom as zero, after the case-specific margins above.
        val marginSize = context.resources.getDimensionPixelSize(R.dimen.rhythm48_large_gutter)
        arrowLayoutRule.setMargins(marginSize, 0, marginSize, 0)

        tooltipArrow.layoutParams = arrowLayoutRule
        tooltipArrow.visibility = View.VISIBLE
    }
}
