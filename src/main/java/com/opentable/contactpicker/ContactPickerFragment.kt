/*
 * Runs the contact picker screen: a vertical contact list with sticky headers, and above it a
 * horizontal strip of the contacts picked. Taps on either list go to the presenter, which answers
 * through updateContact, addSelected and removeSelected. Those calls keep the two adapters in step
 * and show the strip and its shadow only while the strip holds items. The presenter is injected
 * and given the intent's mode in onCreate, before any view exists. The send menu item returns
 * presenter.pickedContacts() as the activity result.
 */
package com.opentable.contactpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.contactpicker.domain.ContactPickerListItem
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.views.lists.VerticalStickyHeaderItemDecoration

class ContactPickerFragment : DaggerMVPFragment<ContactPickerPresenter>(), ContactPickerContract.View, SelectedContactListAdapter.ItemListener, ContactPickerListAdapter.ItemListener {

    /**
     * Each adapter is built on first access and reports taps back to this fragment through its
     * ItemListener.
     */
    val contactPickerAdapter by lazy { ContactPickerListAdapter(this) }
    val selectedContactListAdapter by lazy { SelectedContactListAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        initPresenter()
    }

    fun initPresenter() {
        activityComponent.inject(this)
        // The safe cast gives null when the extra is absent or is not a Mode, and presenter.init
        // is then called with null.
        val mode = activity?.intent?.getSerializableExtra(ContactPickerActivity.EXTRA_MODE) as? ContactPickerContract.Mode
        presenter.init(mode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        super.onCreateView(inflater, container, state)
        // The container is passed only for layout params; attaching is left to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_contact_picker2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.selected_contacts_recycler_view).setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        requireView().findViewById<RecyclerView>(R.id.selected_contacts_recycler_view).setAdapter(selectedContactListAdapter)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.contacts_recycler_view).setLayoutManager(llm)
        requireView().findViewById<RecyclerView>(R.id.contacts_recycler_view).setAdapter(contactPickerAdapter)
        requireView().findViewById<RecyclerView>(R.id.contacts_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // findFirstCompletelyVisibleItemPosition is -1 when no row is fully shown, and max
            // turns that into 0. At position 0 the alpha is 0, and from position 1 onward it is 1
            // or more.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Shadow stays hidden while the first item is fully visible
                requireView().findViewById<View>(R.id.selected_contacts_shadow).alpha = Math.max(llm.findFirstCompletelyVisibleItemPosition().toFloat(), 0f)
            }
        })
        // The sticky header decoration is given the same adapter that backs the contact list.
        val decoration = VerticalStickyHeaderItemDecoration(contactPickerAdapter)
        requireView().findViewById<RecyclerView>(R.id.contacts_recycler_view).addItemDecoration(decoration)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.contact_picker, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home does not return here: it falls past the send check, and its result comes from
        // super.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Send hands the contacts picked back to the screen that opened the picker.
        if (item.itemId == R.id.menu_item_send_invites) {
            activity?.run {
                // The result is set before finish so the opener receives it, and the extra needs
                // pickedContacts() to be an ArrayList of Parcelable.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(ContactPickerActivity.EXTRA_CONTACTS, presenter.pickedContacts()))
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showContacts(contacts: List<ContactPickerListItem>) {
        contactPickerAdapter.setItems(contacts)
    }

    override fun showSelectedContacts(contacts: List<ContactPickerListItem>) {
        // The strip's data is replaced first so that updateSelectedContactView reads the new item
        // count.
        selectedContactListAdapter.setData(contacts)
        updateSelectedContactView()
    }

    override fun showLoadingIndicator() {
        // requireView throws when the fragment has no view, so these calls are valid only between
        // onCreateView and view destruction.
        requireView().findViewById<ProgressBar>(R.id.contact_progress_indicator)?.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        requireView().findViewById<ProgressBar>(R.id.contact_progress_indicator)?.visibility = View.GONE
    }

    override fun onSelectedContactClicked(position: Int, contact: ContactPickerListItem) {
        presenter.selectedContactClicked(contact)
    }

    /**
     * The checkbox state decides whether the presenter adds or drops the contact.
     */
    override fun onContactSelected(position: Int, contact: ContactPickerListItem, selected: Boolean) {
        if (selected) {
            presenter.selectContact(position, contact)
        } else {
            presenter.deselectContact(position, contact)
        }
    }

    override fun updateContact(position: Int, updatedContact: ContactPickerListItem, refresh: Boolean) {
        // The refresh flag is passed straight to the list adapter, which decides whether the row
        // is redrawn.
        contactPickerAdapter.updateItem(position, updatedContact, refresh)
    }

    override fun removeSelected(position: Int) {
        selectedContactListAdapter.removeSelectedItem(position)
        updateSelectedContactView()
    }

    /**
     * Here position is the index in the strip where the contact is inserted.
     */
    override fun addSelected(position: Int, contact: ContactPickerListItem) {
        selectedContactListAdapter.addSelectedItem(position, contact)
        updateSelectedContactView()
    }

    fun updateSelectedContactView() {
        // An empty strip hides both the strip and its shadow, so no blank band is left above the
        // list.
        val visibility = if (selectedContactListAdapter.itemCount > 0) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.selected_contacts_recycler_view).visibility = visibility
        requireView().findViewById<View>(R.id.selected_contacts_shadow).visibility = visibility
    }
}
