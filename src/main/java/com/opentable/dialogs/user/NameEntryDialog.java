/*
 * The caller passes the social account's name, e-mail and suggested first and last names as
 * arguments; the dialog prefills the two name fields and shows the two sortable fields only for
 * Japanese. The OK button gets its click handler after the dialog is shown, so a failed check
 * keeps the dialog open. On success the trimmed names go to the listener, with null sortable names
 * outside Japanese. The Cancel button, the back key and a touch outside all end in the listener's
 * onCancel. The listener is a plain field set by the caller and is not restored if the fragment is
 * recreated.
 */
package com.opentable.dialogs.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.opentable.R;
import com.opentable.helpers.CountryHelper;
import com.opentable.utils.UserValidator;

/**
 * Asks a diner who signs in with a social account, and has no OpenTable account yet, to confirm
 * the name the new account gets (and, in Japanese, its sortable reading).
 */
public class NameEntryDialog extends DialogFragment {
    /**
     * Argument keys filled by getInstance and read back in onCreateDialog.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_FIRST_NAME = "firstName";
    private static final String ARG_LAST_NAME = "lastName";

    public interface OnNameUpdatedListener {
        void onNameUpdated(String firstName, String lastName, String sortableFirstName, String sortableLastName);

        void onCancel();
    }

    /**
     * When null, results and cancels are dropped, but the dialog still closes.
     */
    private OnNameUpdatedListener listener;

    public static NameEntryDialog getInstance(String name, String email, String firstName, String lastName) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_FIRST_NAME, firstName);
        args.putString(ARG_LAST_NAME, lastName);
        NameEntryDialog dialog = new NameEntryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnNameUpdatedListener(OnNameUpdatedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Inflated without a parent because the AlertDialog takes the view through setView.
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_name_entry, null);
        ((TextView) content.findViewById(R.id.name_entry_message)).setText(
                getString(R.string.name_entry_message, args.getString(ARG_NAME), args.getString(ARG_EMAIL)));
        EditText first = content.findViewById(R.id.first_name_input);
        EditText last = content.findViewById(R.id.last_name_input);
        EditText sortableFirst = content.findViewById(R.id.sortable_first_name_input);
        EditText sortableLast = content.findViewById(R.id.sortable_last_name_input);
        first.setText(args.getString(ARG_FIRST_NAME));
        last.setText(args.getString(ARG_LAST_NAME));
        // Read once here, and used both for visibility and later for validation and the values
        // sent.
        boolean japanese = CountryHelper.getInstance().isJapanese();
        sortableFirst.setVisibility(japanese ? View.VISIBLE : View.GONE);
        sortableLast.setVisibility(japanese ? View.VISIBLE : View.GONE);

        // A null positive listener here keeps the default button; its click handler is replaced
        // once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        // The OK button checks the names first and leaves the dialog open while one is missing.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The non-short-circuit & runs every field's check even after one fails, so with empty
            // first and last names both are checked.
            boolean valid = UserValidator.validateNameField(first) & UserValidator.validateNameField(last);
            if (japanese) {
                valid &= UserValidator.validateNameField(sortableFirst) & UserValidator.validateNameField(sortableLast);
            }
            if (valid) {
                if (listener != null) {
                    // Values are trimmed before they are sent. The sortable names are null when
                    // not Japanese because those fields were hidden and unchecked.
                    listener.onNameUpdated(UserValidator.trim(first.getText().toString()), UserValidator.trim(last.getText().toString()),
                            japanese ? UserValidator.trim(sortableFirst.getText().toString()) : null,
                            japanese ? UserValidator.trim(sortableLast.getText().toString()) : null);
                }
                // Called only after the listener has the names, and only on valid input.
                dismiss();
            }
        }));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
