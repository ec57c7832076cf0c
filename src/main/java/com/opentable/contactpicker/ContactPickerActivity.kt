package com.opentable.contactpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.opentable.R
import com.opentable.mvp.DaggerMVPActivity

/**
 * Host screen for the contact picker; the mode is passed in the intent under EXTRA_MODE. Its send
 * action ends it with the contacts picked under EXTRA_CONTACTS.
 */
class ContactPickerActivity : DaggerMVPActivity<ContactPickerActivityPresenter>(), ContactPickerActivityView {

    companion object {
        const val EXTRA_MODE = "ContactPickerMode"
        /** The result's contacts picked (DeviceContact), in the list's order. */
        const val EXTRA_CONTACTS = "contacts"

        @JvmStatic
        fun start(activity: Activity, mode: ContactPickerContract.Mode): Intent =
            Intent(activity, ContactPickerActivity::class.java).putExtra(EXTRA_MODE, mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run after super.onCreate so the component exists, and before the layout
        // is set.
        component.inject(this)
        setContentView(R.layout.activity_contact_picker)
    }
}
