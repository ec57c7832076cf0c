/*
 * Shows the chosen seating as text and lets the diner pick one of the restaurant's dining areas in
 * a dialog. setTimeSlot stores the areas and decides whether the panel is visible. A tap or
 * showTableTypePicker lists the areas. A pick goes to the listener first as a click, then through
 * setSelection as a selection. onActivityPause closes any dialog still open.
 */
package com.opentable.activities.reservation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.DiningEnvironment
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TimeSlot

/**
 * The seating of the chosen slot: shown only when the restaurant offers more than the standard
 * table; tapping it (or showTableTypePicker) lists the restaurant's dining areas to pick from.
 */
class TableAttributePanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface OnTableAttributeSelectedListener {
        fun onTableAttributeSelected(attribute: TableAttribute?, diningArea: DiningArea?, environment: DiningEnvironment?)
        fun onTableAttributeClicked(attribute: TableAttribute?, diningArea: DiningArea?, environment: DiningEnvironment?, isSpecialAccess: Boolean)
        fun onDialogDismissed()
        fun onDialogCanceled()
    }

    private var listener: OnTableAttributeSelectedListener? = null
    private var areas: List<DiningArea> = emptyList()
    private var dialog: AlertDialog? = null

    init {
        visibility = View.GONE
        setOnClickListener { showTableTypePicker() }
    }

    fun setListener(listener: OnTableAttributeSelectedListener) {
        this.listener = listener
    }

    fun setTimeSlot(
        timeSlot: TimeSlot?,
        tableAttributes: List<TableAttribute>?,
        diningAreas: List<DiningArea>?,
        defaultAreaId: String?,
        defaultDiningAreaHasOutdoor: Boolean,
        isPremiumTheme: Boolean
    ) {
        areas = diningAreas.orEmpty()
        // There is a choice when any attribute is not STANDARD or there are at least two areas.
        // For example, attributes [STANDARD] with one area gives false and the panel stays hidden,
        // while two areas show it.
        val choices = tableAttributes.orEmpty().any { it != TableAttribute.STANDARD } || areas.size > 1
        visibility = if (timeSlot != null && choices) View.VISIBLE else View.GONE
        // Without a slot the label is cleared. With a slot the current text stays until
        // setSelection replaces it.
        if (timeSlot == null) {
            text = null
        }
    }

    fun showTableTypePicker() {
        // With no areas, no dialog is shown and the listener is told of a dismissal right away.
        if (areas.isEmpty()) {
            listener?.onDialogDismissed()
            return
        }
        // Each label falls back from the area's name to its attribute's display name, then to an
        // empty string. This keeps exactly one label per area, so the tapped index `which` matches
        // areas.
        val names = areas.map { it.name ?: it.tableAttribute?.getFilterDisplayName() ?: "" }.toTypedArray()
        dialog = AlertDialog.Builder(context)
            .setItems(names) { _, which ->
                val area = areas[which]
                listener?.onTableAttributeClicked(area.tableAttribute, area, area.environment, false)
                // An area without an attribute is selected as STANDARD.
                setSelection(area.tableAttribute ?: TableAttribute.STANDARD, area, area.environment)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> listener?.onDialogCanceled() }
            .setOnDismissListener { listener?.onDialogDismissed() }
            .show()
    }

    fun setSelection(attribute: TableAttribute?, diningArea: DiningArea?, environment: DiningEnvironment?) {
        text = diningArea?.name ?: attribute?.getFilterDisplayName()
        listener?.onTableAttributeSelected(attribute, diningArea, environment)
    }

    /**
     * Dismissing runs the dialog's dismiss listener, so onDialogDismissed reaches the listener on
     * pause too.
     */
    fun onActivityPause() {
        dialog?.dismiss()
        dialog = null
    }
}
