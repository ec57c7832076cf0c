/*
 * Shared, stateless dialog dismiss listener whose callback takes no action.
 */
package com.opentable.activities.restaurant.info

import android.content.DialogInterface

object EnableNotificationsDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {}
}
