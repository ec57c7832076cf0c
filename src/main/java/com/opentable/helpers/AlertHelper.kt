package com.opentable.helpers

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.opentable.R
import com.opentable.global.GlobalState

/**
 * The app's alert dialogs, toasts and snackbars.
 */
object AlertHelper {

    /**
     * A listener for the OK button of an alert that needs no dialog or button.
     */
    interface SimpleCallback : DialogInterface.OnClickListener {
        fun onOkClick()

        override fun onClick(dialog: DialogInterface?, which: Int) {
            onOkClick()
        }
    }

    /**
     * Shows a message with an OK button. Nothing is shown without a context.
     */
    @JvmOverloads
    fun alertMsg(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        okListener: DialogInterface.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null
    ): AlertDialog? {
        context ?: return null
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        if (title != null) {
            builder.setTitle(title)
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener)
        }
        return builder.show()
    }

    @JvmStatic
    fun alertMsg(context: Context?, message: CharSequence?): AlertDialog? = alertMsg(context, null, message, null, null)

    fun alertMsg(context: Context?, message: CharSequence?, okListener: DialogInterface.OnClickListener?): AlertDialog? =
        alertMsg(context, null, message, okListener, null)

    /**
     * Asks a yes/no question; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
     *
     * @param theme the dialog theme (AlertDialog.THEME_*), 0 for the context's own
     */
    @JvmOverloads
    fun yesNoDialog(
        context: Context?,
        message: CharSequence?,
        theme: Int,
        listener: DialogInterface.OnClickListener,
        title: CharSequence? = null
    ): AlertDialog? {
        context ?: return null
        val builder = AlertDialog.Builder(context, theme)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
        if (title != null) {
            builder.setTitle(title)
        }
        return builder.show()
    }

    /**
     * Shows a dialog made of the given view. A tap on {@code actionView} runs the action and closes
     * the dialog; a tap on {@code dismissView} closes it.
     */
    @JvmStatic
    @JvmOverloads
    fun showImageAndActionDialog(
        context: Context,
        dialogView: View,
        actionView: View?,
        dismissView: View?,
        onAction: View.OnClickListener?,
        onDismiss: DialogInterface.OnDismissListener? = null
    ): AlertDialog {
        (dialogView.parent as? ViewGroup)?.removeView(dialogView)
        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
        actionView?.setOnClickListener { view ->
            onAction?.onClick(view)
            dialog.dismiss()
        }
        dismissView?.setOnClickListener { dialog.dismiss() }
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss)
        }
        dialog.show()
        return dialog
    }

    /**
     * Offers to go back to a previous search's date, time and party; the listener gets
     * BUTTON_POSITIVE to restore it.
     */
    fun showRestoreDTPDialog(context: Context?, state: GlobalState, listener: DialogInterface.OnClickListener): AlertDialog? {
        context ?: return null
        val dateTime = DateUtils.formatDateTime(
            context, state.searchTime.time,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
        )
        return AlertDialog.Builder(context)
            .setTitle(R.string.restore_dtp_title)
            .setMessage(context.getString(R.string.restore_dtp_message, state.covers, dateTime))
            .setPositiveButton(R.string.restore_dtp_restore, listener)
            .setNegativeButton(R.string.restore_dtp_keep, listener)
            .show()
    }

    fun toastMsg(context: Context, message: CharSequence, duration: Int, gravity: Int) {
        val toast = Toast.makeText(context, message, duration)
        toast.setGravity(gravity or Gravity.CENTER_HORIZONTAL, 0, 0)
        toast.show()
    }

    fun showSuccessSnackbar(view: View, message: CharSequence, duration: Int) {
        Snackbar.make(view, message, duration).show()
    }
}
