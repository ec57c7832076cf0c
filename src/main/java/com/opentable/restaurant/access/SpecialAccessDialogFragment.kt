/*
 * A dialog that cannot be cancelled and shows a single description, with two controls that both
 * close it. create puts the text into the fragment arguments, onCreate copies it into description,
 * and onViewCreated writes it into the text view. Because the text lives in the arguments rather
 * than in a constructor parameter, the system can recreate the fragment with the same text.
 */
package com.opentable.restaurant.access

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.opentable.R

class SpecialAccessDialogFragment() : DialogFragment() {

    /**
     * This is assigned in onCreate, which runs before onViewCreated reads it. It becomes an empty
     * string when the arguments do not contain the key.
     */
    lateinit var description: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SpecialAccessDialogTheme)
        // With isCancelable set to false, the back key and touches outside the dialog do not close
        // it. Only the close icon and the button below call dismiss.
        isCancelable = false

        description = arguments?.getString("special_access_description") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_special_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val descriptionView: TextView = view.findViewById(R.id.dialog_special_access_description)
        descriptionView.text = description

        val closeButton: ImageView = view.findViewById(R.id.dialog_special_access_close)
        closeButton.setOnClickListener {
            dismiss()
        }


        val dismissButton: TextView = view.findViewById(R.id.dialog_special_access_btn)
        dismissButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SpecialAccessDialogFragment"

        fun create(description: String): SpecialAccessDialogFragment {
            val dialog = SpecialAccessDialogFragment()
            dialog.arguments = bundleOf("special_access_description" to description)
            return dialog
        }
    }
}
