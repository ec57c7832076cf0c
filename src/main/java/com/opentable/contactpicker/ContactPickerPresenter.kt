/*
 * Drives a contact picker screen: it loads the device contacts through the interactor, sorts them
 * by name and pushes two lists to the view. The first is the full list with headers and the second
 * is a panel of selected contacts. Selections live in a sorted map keyed by each contact's index
 * in the loaded list. So the panel follows main-list order, and each add or remove returns the row
 * the view must insert or delete. The loaded list is cached, so reattaching a view rebuilds both
 * lists from memory instead of loading again.
 */
package com.opentable.contactpicker

import com.opentable.contactpicker.data.Contact
import com.opentable.contactpicker.data.DeviceContact
import com.opentable.contactpicker.domain.ContactPickerListFactory
import com.opentable.contactpicker.domain.ContactPickerListItem
import com.opentable.mvp.DaggerPresenter
import com.opentable.utils.SchedulerProvider
import timber.log.Timber

class ContactPickerPresenter(interactor: ContactPickerContract.Interactor, schedulerProvider: SchedulerProvider) :
    DaggerPresenter<ContactPickerContract.View, ContactPickerContract.Interactor>(
        interactor,
        schedulerProvider
    ) {
    /**
     * Orders by lowercased name; compareValues puts contacts with a null name ahead of all named
     * ones.
     */
    private val contactSorter = Comparator<Contact> { contact1, contact2 ->
        compareValues(contact1.name?.toLowerCase(), contact2.name?.toLowerCase())
    }
    private var mode: ContactPickerContract.Mode = ContactPickerContract.Mode.INVITE_GUESTS
    private var contacts = emptyList<Contact>()
    /**
     * Keys are indexes into contacts, so iteration yields selections in main-list order, whatever
     * order they were picked in.
     */
    private val selectedContacts = sortedMapOf<Int, Contact>()

    fun init(mode: ContactPickerContract.Mode?) {
        this.mode = mode ?: ContactPickerContract.Mode.INVITE_GUESTS
    }

    /**
     * An empty cache triggers a load; a failed load leaves it empty, so the next attach tries
     * again.
     */
    override fun onViewAttached(view: ContactPickerContract.View) {
        if (contacts.isEmpty()) {
            loadContacts()
        } else {
            processContacts(contacts)
        }
    }

    fun loadContacts() {
        view?.showLoadingIndicator()

        // Sorting happens inside the stream before results are delivered through the scheduler
        // transformer; the subscription is added to compositeDisposable with the presenter's other
        // subscriptions.
        interactor?.getContacts()
            ?.map { unsortedContacts ->
                unsortedContacts.sortedWith(contactSorter)
            }
            ?.compose(schedulerProvider.ioToMainSingleScheduler())
            ?.subscribe(
                { contacts ->
                    processContacts(contacts)
                    view?.hideLoadingIndicator()
                },
                { throwable ->
                    Timber.e(throwable)
                    view?.hideLoadingIndicator()
                }
            )?.also(compositeDisposable::add)
    }

    /** The contacts picked, in the list's order. */
    fun pickedContacts(): ArrayList<DeviceContact> = ArrayList(selectedContacts.values.filterIsInstance<DeviceContact>())

    fun loadSelectedContacts() {
        val selectedContactsList =
            ContactPickerListFactory.generateListWithHeaders(selectedContacts.values.toList())
        view?.showSelectedContacts(selectedContactsList)
    }

    /**
     * Returns the new key's rank among the sorted keys, which is the row to insert in the selected
     * panel: with keys 2 and 7, adding 5 returns 1. Reusing a key replaces its contact and returns
     * its current rank.
     */
    fun addSelectedContact(index: Int, contact: Contact): Int {
        selectedContacts[index] = contact
        return selectedContacts.keys.indexOf(index)
    }

    // Returns the index of the removed Contact if it was removed from the selectedContacts list
    // Otherwise returns -1
    fun removeSelectedContact(index: Int): Int {
        // Rank is read before removal, because once the key is gone indexOf would give -1.
        val removalIndex = selectedContacts.keys.indexOf(index)
        return if (selectedContacts.remove(index) != null) {
            removalIndex
        } else {
            -1
        }
    }

    fun selectedContactClicked(listItem: ContactPickerListItem) {
        // The panel position is not a main-list index, so the contact is looked up by equality; if
        // it is absent, the -1 index normally matches no key and both view updates are skipped.
        listItem.contact?.let { contact ->
            val mainRecyclerViewIndex = contacts.indexOfFirst { it == contact }

            // Remove from selectedContacts
            val selectedRecyclerViewIndex = removeSelectedContact(mainRecyclerViewIndex)
            if (selectedRecyclerViewIndex >= 0) {
                view?.removeSelected(selectedRecyclerViewIndex)
            }

            // Update in main contacts list
            if (mainRecyclerViewIndex >= 0) {
                val newItem = listItem.copy(selected = false)
                view?.updateContact(mainRecyclerViewIndex, newItem, true)
            }
        }
    }

    // Update main contact list and selected contacts recyclerviews
    fun selectContact(index: Int, listItem: ContactPickerListItem) {
        selectContact(index, true, listItem)
    }

    fun deselectContact(index: Int, listItem: ContactPickerListItem) {
        selectContact(index, false, listItem)
    }

    fun selectContact(
        index: Int,
        isSelected: Boolean,
        listItem: ContactPickerListItem
    ) {
        // Falls back to the list item's own contact when index is outside the loaded list.
        val contact: Contact? = contacts.getOrNull(index) ?: listItem.contact

        contact?.let {
            val newItem = listItem.copy(contact = contact, selected = isSelected)
            if (isSelected) {
                val selectedRecyclerViewIndex = addSelectedContact(index, contact)
                if (selectedRecyclerViewIndex >= 0) {
                    view?.addSelected(selectedRecyclerViewIndex, newItem)
                }
            } else {
                val selectedRecyclerViewIndex = removeSelectedContact(index)
                if (selectedRecyclerViewIndex >= 0) {
                    view?.removeSelected(selectedRecyclerViewIndex)
                }
            }
            view?.updateContact(index, newItem, false)
        }
    }

    fun processContacts(contacts: List<Contact>) {
        this.contacts = contacts
        val contactList =
            ContactPickerListFactory.generateListWithHeaders(this.contacts, selectedContacts)
        view?.showContacts(contactList)
        // The selected panel is rebuilt from the same map right after, keeping both lists in step.
        loadSelectedContacts()
    }
}
