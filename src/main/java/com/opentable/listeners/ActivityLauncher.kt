package com.opentable.listeners

import android.content.Intent

/** Starts screens for a list's rows through whoever hosts the list (fragment or activity). */
interface ActivityLauncher {

    fun openActivity(intent: Intent)

    fun openActivityForResult(intent: Intent, requestCode: Int)
}
