/*
 * Backs a RecyclerView of selectable contacts that are grouped into sections, and also supplies
 * sticky section headers to VerticalStickyHeaderItemDecoration. setItems copies the list, records
 * which header position each section uses, and redraws everything. ContactViewHolder binds both
 * normal rows and the floating header, which reuses the row layout with its contact views hidden.
 * A checkbox change reports the row's current adapter position to ItemListener, and updateItem
 * then writes the new item back without necessarily rebinding it.
 */
package com.opentable.contactpicker

import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.opentable.contactpicker.domain.ContactPickerListItem
import com.opentable.views.lists.VerticalStickyHeaderItemDecoration

import java.util.Locale

import timber.log.Timber

class ContactPickerListAdapter(
    private val listener: ItemListener
) : RecyclerView.Adapter<ContactPickerListAdapter.ContactViewHolder>(), VerticalStickyHeaderItemDecoration.Manager {

    /**
     * This is a private mutable copy, so updateItem can replace entries without touching the
     * caller's list.
     */
    private var listItems = mutableListOf<ContactPickerListItem>()
    /**
     * Maps each section name to the position of the item whose row draws that section's header.
     */
    private var headerPositions: Map<String?, Int> = mapOf()

    interface ItemListener {
        fun onContactSelected(position: Int, item: ContactPickerListItem, selected: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.contact_picker_list_item, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = listItems[position]
        holder.bind(item)
    }

    /**
     * Call this before the header callbacks run, because headerPositionForItem and bindHeader
     * index into listItems and headerPositions.
     */
    fun setItems(items: List<ContactPickerListItem>) {
        listItems = items.toMutableList()
        // Each section maps to the position of the most recent item that shows a header
        var headerPosition = 0
        // For items [A(header), A, B(header), B], the pairs are A→0, A→0, B→2, B→2, giving {A:0,
        // B:2}. When keys repeat, toMap keeps the last pair.
        headerPositions = items.mapIndexed { index, item ->
            if (item.showHeader) headerPosition = index
            item.sectionHeader.orEmpty() to headerPosition
        }.toMap()
        notifyDataSetChanged()
    }

    /**
     * Positions outside the list are ignored. Passing notifyChanged=false stores the item without
     * rebinding, for a row that already shows the new state.
     */
    fun updateItem(position: Int, item: ContactPickerListItem, notifyChanged: Boolean) {
        if (listItems.getOrNull(position) != null) {
            listItems[position] = item
            if (notifyChanged) {
                notifyItemChanged(position)
            }
        }
    }

    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val sectionHeader by lazy { view.findViewById<TextView>(R.id.contact_picker_section_header) }
        val contactName by lazy { view.findViewById<TextView>(R.id.contact_picker_name) }
        val contactInfo by lazy { view.findViewById<TextView>(R.id.contact_picker_info) }
        val contactInfoType by lazy { view.findViewById<TextView>(R.id.contact_picker_info_type) }
        val checkBox by lazy { view.findViewById<CheckBox>(R.id.contact_picker_checkbox) }

        fun bind(item: ContactPickerListItem, isHeader: Boolean = false) {
            sectionHeader.text = item.sectionHeader.orEmpty()
            // INVISIBLE rather than GONE keeps the header's space, so rows with and without
            // headers stay aligned.
            sectionHeader.visibility = if (!item.showHeader && !isHeader) View.INVISIBLE else View.VISIBLE

            // The old listener is cleared first, so setting isChecked on a recycled view does not
            // report the previous item's state.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.selected
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                listener.onContactSelected(adapterPosition, item, isChecked)
            }
            // Tapping anywhere on the row toggles the checkbox, which in turn fires the listener
            // above.
            itemView.setOnClickListener { checkBox.performClick() }

            if (isHeader) {
                showInfoViews(View.GONE)
            } else if (item.contact?.email.isNullOrEmpty().not()) {
                // The non-empty email check above guarantees that contact is not null here.
                val contact = item.contact!!
                contactName.text = contact.name.orEmpty()
                contactInfo.text = contact.email
                contactInfoType.text = ""
                showInfoViews(View.VISIBLE)
            } else {
                with(itemView.context) {
                    contactName.text = item.contact?.name.orEmpty()
                    val contactInfoText = try {
                        val phoneNumber = item.contact?.phoneNumber?.number
                        // The contact's own country is used when known; otherwise the device
                        // locale's country is used to interpret the number.
                        val region = item.contact?.phoneNumber?.countryId ?: Locale.getDefault().country
                        val phoneUtil = PhoneNumberUtil.getInstance()
                        val parsed = phoneUtil.parse(phoneNumber, region)
                        val numberRegion = phoneUtil.getRegionCodeForNumber(parsed)
                        // For a number resolved to region "US", this is 1, so the text starts "+1
                        // " followed by the number formatted under US rules.
                        val countryCode = phoneUtil.getCountryCodeForRegion(numberRegion)
                        // The number is formatted without its own country code, which leads.
                        "+$countryCode ${PhoneNumberUtils.formatNumber(phoneUtil.getNationalSignificantNumber(parsed), numberRegion)}"
                    } catch (e: Exception) {
                        // Any parse failure, including a missing number, is logged and leaves the
                        // info text empty.
                        Timber.e(e, "Failed to parse phone number")
                        null
                    }
                    contactInfo.text = contactInfoText.orEmpty()
                    // Only types 0, 1 and 2 have labels; any other value or null shows nothing.
                    contactInfoType.text = when (item.contact?.phoneNumber?.type) {
                        0 -> getString(R.string.contact_picker_phone_type_mobile)
                        1 -> getString(R.string.contact_picker_phone_type_home)
                        2 -> getString(R.string.contact_picker_phone_type_work)
                        else -> ""
                    }
                    showInfoViews(View.VISIBLE)
                }

            }
        }

        fun showInfoViews(visibility: Int) {
            contactName.visibility = visibility
            contactInfo.visibility = visibility
            contactInfoType.visibility = visibility
            checkBox.visibility = visibility
        }
    }

    override fun headerPositionForItem(itemPosition: Int): Int {
        // If no key matches this item's sectionHeader, the header falls back to position 0.
        return headerPositions.getOrElse(listItems[itemPosition].sectionHeader) {
            0
        }
    }

    override fun bindHeader(header: View, headerPosition: Int) {
        // A fresh holder is wrapped around the decoration's header view; binding with isHeader
        // forces the section text visible and hides the contact views.
        val viewHolder = ContactViewHolder(header)
        viewHolder.bind(listItems[headerPosition], isHeader = true)
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return listItems[itemPosition].showHeader
    }

    override fun headerLayout(headerPosition: Int): Int {
        // The row layout doubles as the header layout, so the view lookups in ContactViewHolder
        // find their views in the header too.
        return R.layout.contact_picker_list_item
    }
}
