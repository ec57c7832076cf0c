/*
 * Shows an editable special-request note in a dialog and hands the saved text back to the parent
 * fragment. newInstance stores the starting notes and the restaurant type in the arguments.
 * onViewCreated reads them back, or reads the saved state after recreation, caps the length by
 * restaurant type and wires the cancel and save buttons. onSaveInstanceState stores the current
 * text, so an edit in progress survives recreation.
 */
package com.opentable.ui.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.opentable.R
import com.opentable.helpers.InputHelper
import com.opentable.models.RestaurantType

class SpecialRequestDialogFragment : DialogFragment() {
    companion object {
        const val RESULT_SPECIAL_REQUEST_NOTES = "RESULT_SPECIAL_REQUEST_NOTES"
        const val EXTRA_RESTAURANT_TYPE = "restaurantTypeForRequest"
        const val EXTRA_NOTES = "specialRequestNotes"

        @JvmStatic
        fun newInstance(specialRequestNotes: String?, restaurantTypeForRequest: RestaurantType?): SpecialRequestDialogFragment {
            return SpecialRequestDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NOTES, specialRequestNotes)
                    putSerializable(EXTRA_RESTAURANT_TYPE, restaurantTypeForRequest)
                }
            }
        }
    }

    private var restaurantType: RestaurantType? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = 2131952611
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(2131558950, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over the arguments, so after recreation the edited text is restored,
        // not the original notes.
        val bundle = savedInstanceState ?: arguments

        // Keeps a type this instance already holds and falls back to the bundle only when it is
        // null. A missing entry, or one that is not a RestaurantType, leaves it null.
        restaurantType = restaurantType ?: bundle?.getSerializable(EXTRA_RESTAURANT_TYPE) as? RestaurantType

        val specialRequestNotes = bundle?.getString(EXTRA_NOTES) ?: ""
        val inputHelper = InputHelper()
        val maxLength = inputHelper.getMaxLengthForSpecialRequest(restaurantType)
        requireView().findViewById<EditText>(R.id.special_request).also {
            // The filter is attached before the text is appended, so the starting notes also pass
            // through the length limit.
            inputHelper.appendLengthInputFilter(it, maxLength)
            it.append(specialRequestNotes)
        }
        requireView().findViewById<ImageButton>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.save_button).setOnClickListener {
            // Sends the note through the parent fragment's onActivityResult with request code 2
            // and RESULT_OK, as an extra on the host activity's intent. With no parent fragment
            // nothing is delivered, but the dialog still closes.
            parentFragment?.onActivityResult(2, Activity.RESULT_OK, activity?.intent?.putExtra(RESULT_SPECIAL_REQUEST_NOTES, requireView().findViewById<EditText>(R.id.special_request).text.toString()))
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_RESTAURANT_TYPE, restaurantType)
        outState.putString(EXTRA_NOTES, requireView().findViewById<EditText>(R.id.special_request).text.toString())
    }
}
