/*
 * Lets the diner pick one booking occasion, or none, from five toggle buttons held in a radio
 * group, and keeps the result in `occasion`. The layout is inflated in init, and inflateViews then
 * routes every button click to onToggle and makes the group leave only the checked id's button on.
 * toggleOccasionSilently sets the callback and can preset a choice without reporting it; until it
 * is called, the callback is null and clicks are not reported. The occasion is saved and restored
 * as its ordinal through CustomViewSavedState.
 */
package com.opentable.ui.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.ToggleButton
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion

class BookingOccasionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the lookup runs on first use, which is inside inflateViews after the layout has
     * been attached to this view.
     */
    private val occasionToggleGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.occasion_toggle_group) }
    private var callback: BookingOccasionCallback? = null
    var occasion: BookingOccasion = BookingOccasion.NONE

    init {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = li.inflate(R.layout.booking_occasion, this, true)
        inflateViews(contentView)
    }

    fun inflateViews(view: View): View {
        occasionToggleGroup.findViewById<ToggleButton>(R.id.birthday).setOnClickListener { view ->
            onToggle(view)
        }
        occasionToggleGroup.findViewById<ToggleButton>(R.id.anniversary).setOnClickListener { view ->
            onToggle(view)
        }
        occasionToggleGroup.findViewById<ToggleButton>(R.id.date_night).setOnClickListener { view ->
            onToggle(view)
        }
        occasionToggleGroup.findViewById<ToggleButton>(R.id.business).setOnClickListener { view ->
            onToggle(view)
        }
        occasionToggleGroup.findViewById<ToggleButton>(R.id.special).setOnClickListener { view ->
            onToggle(view)
        }

        // Every child of the group is cast to ToggleButton, so the group must hold nothing else;
        // the listener unchecks all buttons but the one whose id is checkedId.
        occasionToggleGroup.setOnCheckedChangeListener { group, checkedId ->
            (0 until group.childCount)
                    .map { group.getChildAt(it) as ToggleButton }
                    .forEach { it.isChecked = it.id == checkedId }
        }
        return view
    }

    /**
     * The button's own click has already flipped its checked state. check() records the id and
     * fires the group listener, but RadioGroup ignores an id that is already checked. So a second
     * click on the chosen button leaves it unchecked, and the else branch clears the occasion.
     */
    fun onToggle(view: View, postOccasion: Boolean = true) {
        occasionToggleGroup.check(view.id)
        val clickedView = view as ToggleButton
        if (clickedView.isChecked) {
            when (clickedView.id) {
                R.id.birthday -> occasion = BookingOccasion.BIRTHDAY
                R.id.anniversary -> occasion = BookingOccasion.ANNIVERSARY
                R.id.date_night -> occasion = BookingOccasion.DATE
                R.id.business -> occasion = BookingOccasion.BUSINESS_MEAL
                R.id.special -> occasion = BookingOccasion.SPECIAL_OCCASION
                // view without an associated occasion clicked
                else -> {}
            }
            // Passing false, as toggleOccasionSilently does, updates the buttons and occasion
            // without calling the callback.
            if (postOccasion)
                callback?.onOccasionChanged(occasion)
        } else {
            // view was clicked and is now unchecked; meaning deselected; occasion is none
            occasion = BookingOccasion.NONE
            if (postOccasion)
                callback?.onOccasionChanged(occasion)
        }
    }

    /**
     * Shows the occasion as chosen without telling anyone, and has later choices by the diner
     * reported to the callback.
     */
    fun toggleOccasionSilently(selected: BookingOccasion?, callback: BookingOccasionCallback) {
        // The callback is kept even when no button changes, so later clicks by the diner are
        // reported.
        this.callback = callback
        val id = when (selected) {
            BookingOccasion.BIRTHDAY -> R.id.birthday
            BookingOccasion.ANNIVERSARY -> R.id.anniversary
            BookingOccasion.DATE -> R.id.date_night
            BookingOccasion.BUSINESS_MEAL -> R.id.business
            BookingOccasion.SPECIAL_OCCASION -> R.id.special
            else -> null
        }
        // A null or NONE selection maps to no id and leaves the buttons and occasion as they are.
        // So does a selection equal to the current occasion.
        if (id != null && occasion != selected) {
            val button = occasionToggleGroup.findViewById<ToggleButton>(id)
            // No click happened, so the button must be checked here for onToggle to take its
            // checked branch and set the occasion.
            button.isChecked = true
            onToggle(button, false)
        }
    }

    interface BookingOccasionCallback {
        fun onOccasionChanged(occasion: BookingOccasion)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val savedState = CustomViewSavedState(superState)
        // Save the current occasion to the parcelable state object
        savedState.savedOccasion = occasion
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast only succeeds for state produced by onSaveInstanceState above. Only `occasion`
        // is restored; the buttons' checked states are not set again here.
        val customViewState = state as CustomViewSavedState
        occasion = customViewState.savedOccasion
        super.onRestoreInstanceState(customViewState.superState)
    }

    class CustomViewSavedState : View.BaseSavedState {
        /**
         * Named CREATOR so the companion is exposed as the static field that Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<CustomViewSavedState> {
            override fun createFromParcel(parcel: Parcel): CustomViewSavedState {
                return CustomViewSavedState(parcel)
            }

            override fun newArray(size: Int): Array<CustomViewSavedState?> {
                return arrayOfNulls(size)
            }
        }

        internal var savedOccasion: BookingOccasion = BookingOccasion.NONE

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel?) : super(source) {
            // Reads the ordinal written by writeToParcel; for example, ordinal 2 maps back to
            // values()[2]. This holds only while the enum order stays the same between writing and
            // reading.
            savedOccasion = if (source != null) BookingOccasion.values()[source.readInt()] else BookingOccasion.NONE
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The parent state goes first, matching the Parcel constructor, which reads super's
            // data before the occasion int.
            super.writeToParcel(out, flags)
            out.writeInt(savedOccasion.ordinal)
        }
    }
}
