/*
 * Only create builds the dialog: it inflates the layout and hands it to the private constructor,
 * which looks up the field and progress bar once. Both buttons share one listener, which tells
 * them apart by its which argument. While the password is checked, callers call showProgress, then
 * hideProgress, and showPasswordError when it is wrong.
 */
package com.opentable.dialogs.user;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.opentable.R;

/**
 * Asks for the diner's OpenTable password (to link a social account to it). While the password is
 * checked the dialog shows progress; a wrong one is marked on the field.
 */
public class PasswordInputDialog extends AlertDialog {
    private final EditText passwordField;
    private final ProgressBar progress;

    private PasswordInputDialog(Context context, int theme, View content) {
        super(context, theme);
        // The content is set before the lookups so both views are found in this layout.
        setView(content);
        passwordField = content.findViewById(R.id.password_input);
        progress = content.findViewById(R.id.password_input_progress);
    }

    public static PasswordInputDialog create(Context context, int theme, int titleRes, DialogInterface.OnClickListener listener) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_password_input, null);
        PasswordInputDialog dialog = new PasswordInputDialog(context, theme, content);
        dialog.setTitle(titleRes);
        dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        // Same listener as OK, so it must check which equals BUTTON_NEGATIVE.
        dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
        return dialog;
    }

    public String getInputValue() {
        return passwordField.getText().toString();
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        // Clears an earlier wrong-password mark when a retry is checked.
        passwordField.setError(null);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void showPasswordError() {
        passwordField.setError(getContext().getString(R.string.password_incorrect_error));
    }
}
