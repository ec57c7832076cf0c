/*
 * Shows a dialog with no title that cannot be cancelled; it reads a typed password and, when the
 * password's Base64 form matches a stored string, opens the QA shortcuts screen. onCreateDialog
 * inflates the layout and hands it to inflateViews, which wires the login button. Every tap ends
 * by dismissing the dialog, whether or not the match succeeded.
 */
package com.opentable.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.opentable.activities.qa.QAShortcuts;
import com.stripe.android.R;

import timber.log.Timber;

public class QAAccessDialog extends DialogFragment {

    public QAAccessDialog() {
        // Back presses and outside touches cannot close it, so the login button is the only way
        // out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(2131558904, null);
        inflateViews(view);
        dialog.setContentView(view);
        return dialog;
    }

    public final void inflateViews(View view) {

        //set up message
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(2131887333);

        //set up user input
        final EditText userInput = (EditText) view.findViewById(R.id.user_input);

        //set up login button
        Button loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(v -> {
            try {

                String passWord = userInput.getText().toString();
                // Base64.DEFAULT ends its output with a line break, which trim removes before the
                // comparison.
                String encodedPass = Base64.encodeToString(passWord.getBytes(), Base64.DEFAULT);

                if (encodedPass.trim().equals(getString(2131887353))) {
                    Intent qaIntent = new Intent(getActivity(), QAShortcuts.class);
                    // The next screen receives the bytes of the stored encoded string as an extra.
                    qaIntent.putExtra(getString(2131887332), getString(2131887353).getBytes());
                    startActivity(qaIntent);
                }
            } catch (Exception e) {
                // Failures are only logged, and execution falls through to dismiss, so the dialog
                // still closes.
                Timber.e(e);
            }
            dismiss();
        });
    }
}
