/*
 * Shared dialog button handler that dismisses the dialog, whichever button index is pressed.
 */
package com.opentable.activities.restaurant

import android.content.DialogInterface

internal object ErrorMessageDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }
}
