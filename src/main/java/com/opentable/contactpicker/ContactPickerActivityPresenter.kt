/*
 * Presenter for the picker's host screen; attaching a view runs no code here.
 */
package com.opentable.contactpicker

import com.opentable.mvp.DaggerPresenter

class ContactPickerActivityPresenter : DaggerPresenter<ContactPickerActivityView, Any>() {
    override fun onViewAttached(view: ContactPickerActivityView) {

    }
}
