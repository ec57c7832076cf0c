package com.opentable.contactpicker

/** The contact picker's host screen as its presenter sees it (the list itself is ContactPickerContract.View). */
interface ContactPickerActivityView
