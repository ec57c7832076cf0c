/*
 * Shows the selected contacts as small rows with colored initials, first name and a phone type
 * label, and reports taps through ItemListener. The list can be replaced whole with setData or
 * changed one row at a time with addSelectedItem and removeSelectedItem. Their positions index the
 * current list, so callers must keep it in step with their own ordering.
 */
package com.opentable.contactpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.opentable.contactpicker.domain.ContactPickerListItem
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.PersonNameHelper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.StringsWrapper
import com.opentable.otkit.widget.CircularTextView
import kotlin.text.Regex

class SelectedContactListAdapter(
    val listener: ItemListener
) : RecyclerView.Adapter<SelectedContactListAdapter.SelectedContactViewHolder>() {
    interface ItemListener {
        fun onSelectedContactClicked(position: Int, contact: ContactPickerListItem)
    }

    /**
     * setData stores a new mutable copy, so later adds and removals never touch the caller's list.
     */
    private var selectedContacts: MutableList<ContactPickerListItem> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectedContactViewHolder {
        return SelectedContactViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.contact_picker_contact_selected_item, parent, false)
        )
    }

    override fun getItemCount(): Int = selectedContacts.size

    override fun onBindViewHolder(
        vh: SelectedContactViewHolder,
        position: Int
    ) {
        vh.bind(selectedContacts[position])
    }

    fun setData(contacts: List<ContactPickerListItem>) {
        selectedContacts = contacts.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * position may range from 0 to the current size; any other value makes add throw.
     */
    fun addSelectedItem(position: Int, contact: ContactPickerListItem) {
        selectedContacts.add(position, contact)
        notifyItemInserted(position)
    }

    fun removeSelectedItem(position: Int) {
        selectedContacts.removeAt(position)
        // Removing the last row triggers a full refresh instead of a single-item removal notice.
        if (selectedContacts.isEmpty()) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
        }
    }

    inner class SelectedContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val contactInitialsView: CircularTextView? = view.findViewById(R.id.circTextview)
        private val contactPhoneType: TextView? = view.findViewById(R.id.contact_phone_type_1)
        private val contactName: TextView? = view.findViewById(R.id.textViewName)
        private val nameHelper = PersonNameHelper(CountryHelper.getInstance(), ResourceHelperWrapper(), StringsWrapper())

        fun bind(contact: ContactPickerListItem) {
            // adapterPosition is read at tap time, so it reflects rows inserted or removed since
            // this bind.
            itemView.setOnClickListener { listener.onSelectedContactClicked(adapterPosition, contact) }

            val context = itemView.context
            // Rows without a contact show empty initials, name and phone type.
            val initials = contact.contact?.let { nameHelper.getInitials(it) } ?: ""
            contactInitialsView?.text = initials
            contactInitialsView?.setSolidColor(ContextCompat.getColor(context, contact.profileColor))
            // Only the first whitespace-separated word is shown, so "Ana Maria Lopez" becomes
            // "Ana".
            val firstName = contact.contact?.name?.split(Regex("\\s+"))?.first() ?: ""
            contactName?.text = firstName
            // Phone types are stored as plain integers
            contactPhoneType?.text = when (contact.contact?.phoneNumber?.type) {
                0 -> context.getString(R.string.contact_picker_phone_type_mobile)
                1 -> context.getString(R.string.contact_picker_phone_type_home)
                2 -> context.getString(R.string.contact_picker_phone_type_work)
                else -> ""
            }
        }
    }
}
