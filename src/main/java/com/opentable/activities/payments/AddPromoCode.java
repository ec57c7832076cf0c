/*
 * Lets the user enter a promo code and returns the resulting payment discount to the caller. The
 * action-bar Done view, or the keyboard DONE action, sends the code with the stored user's gpid
 * through a single AddPromoCodeAdapter, which is created on first submit and reused after that.
 * AddPromoObserver listens to that adapter. When it fires, it hides the progress view, re-enables
 * submit, and either shows an error dialog or returns the discount with RESULT_OK and finishes.
 * The observer is detached and requests cancelled in onStop, then reattached in onStart. The last
 * submitted code is kept in the saved state and put back into the field on recreation.
 */
package com.opentable.activities.payments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscount;
import com.opentable.dataservices.payments.adapter.AddPromoCodeAdapter;
import com.opentable.dataservices.payments.model.AddPromoCodeError;
import com.opentable.dataservices.payments.model.ErrorDetails;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.ui.view.IconDrawable;
import com.opentable.ui.view.IconUtils;

/**
 * Activity for entering a payment discount.
 */
public class AddPromoCode extends Activity {
    private EditText promoCodeEdit;
    /**
     * The last code sent, not the current field text; it is saved in onSaveInstanceState and put
     * back into the field by inflateViews.
     */
    private String promoCode;
    private View progressIndicator;
    private TextView submitAction;

    // Only handling currently supported server responses, all others treated
    // as general failure
    private static final String[] errorCodes = {
      "promo_already_added"
    };

    /**
     * Enables submit whenever the field holds at least one character and disables it when the
     * field is cleared.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing to do in this implementation
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do in this implementation
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSubmitEnabled(s.length() > 0);
        }
    };

    /**
     * Helper method to start activity
     * 
     * @param context
     *            Activity context
     */
    public static Intent start(Context context) {
        return new Intent(context, AddPromoCode.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_promo_code);
        inflateViews(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, whether from a result, the home button or the back path, so all
        // exits slide out the same way.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before any submit this is null; getString with a "" default then gives an empty field on
        // restore.
        outState.putString("paymentDiscount", promoCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches the observer again after a stop, since the adapter is kept.
        if (requestAdapter != null) {
            requestAdapter.registerObserver(getRequestObserver());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the observer and cancels requests so no result reaches a stopped activity.
        // The observer is attached again in onStart.
        if (requestAdapter != null) {
            requestAdapter.unregisterAll();
            requestAdapter.cancelAllRequests();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_bar_button_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_action_bar_button);

        // submitAction is inflated in inflateViews during onCreate; the menu item shows that view,
        // so its click listener, not onOptionsItemSelected, handles Done.
        menuItem.setTitle(R.string.done).setActionView(submitAction);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes without setting a result, so the caller gets RESULT_CANCELED.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void inflateViews(Bundle savedInstanceState) {
        promoCodeEdit = (EditText) findViewById(R.id.promo_code);
        progressIndicator = findViewById(android.R.id.progress);

        // On first launch, or when nothing was submitted before recreation, the field starts
        // empty.
        promoCodeEdit.setText(savedInstanceState != null ? savedInstanceState.getString("paymentDiscount", "") : "");

        // set the icon styling for the edit field
        Resources resources = getResources();

        IconDrawable icon = IconDrawable.inflate(resources, R.xml.ic_dress_code_outline);

        icon.setTextColor(resources.getColor(R.color.primary_color));
        icon.setTextSize(resources.getDimensionPixelSize(R.dimen.standard_medium_text));

        promoCodeEdit.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        promoCodeEdit.addTextChangedListener(textWatcher);
        // DONE goes through submitAction's click listener, so the empty-text check in addPromoCode
        // applies to both paths.
        promoCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // submit on DONE action, action bar done will handle
                    submitAction.performClick();
                    handled = true;
                }

                return handled;
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because it is used only as the menu item's action view.
        submitAction = (TextView) layoutInflater.inflate(R.layout.action_bar_text_view, null);
        submitAction.setText(getString(R.string.done).toUpperCase());
        submitAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPromoCode();
            }
        });

        // Replaces the plain "DONE" text set above with the same text prefixed by the checkmark
        // icon, keeping the view's text colours.
        submitAction.setText(IconUtils.prependIconResourceToText(this, R.string.icon_checkmark, submitAction.getText(), submitAction.getTextColors()));

        // Submit starts disabled; a later edit enables it through textWatcher.
        setSubmitEnabled(false);
    }

    // Start network request to validate promo code
    private void addPromoCode() {
        String code = promoCodeEdit.getText().toString();
        // Empty text does nothing: no request, no progress and no state change.
        if (!TextUtils.isEmpty(code)) {
            promoCode = code;
            User user = UserProvider.get();
            // The first submit creates the adapter and registers the observer; later submits reuse
            // it with only the code replaced.
            requestAdapter = getRequestAdapter(user.getGpid(), code);
            requestAdapter.fetchResponse();

            // Submit stays disabled and progress shown until the observer's onChanged reverses
            // both.
            setSubmitEnabled(false);
            showProgress();
        }
    }

    private AddPromoCodeAdapter requestAdapter;

    /**
     * The gpid is used only when the adapter is created. Example: a first call with ("g1",
     * "SAVE10") builds the adapter; a second call with ("g2", "SAVE20") only sets the code to
     * "SAVE20", keeping "g1".
     */
    public AddPromoCodeAdapter getRequestAdapter(String gpid, String cardId) {
        if (requestAdapter == null) {
            requestAdapter = new AddPromoCodeAdapter(this, gpid, cardId);
            requestAdapter.registerObserver(getRequestObserver());
        } else {
            requestAdapter.setPromoCode(cardId);
        }

        return requestAdapter;
    }

    public void setRequestAdapter(AddPromoCodeAdapter requestAdapter) {
        this.requestAdapter = requestAdapter;
    }

    private DataSetObserver requestObserver;

    /**
     * Returns the observer for the request adapter, creating it on first use.
     * 
     * @return the request observer
     */
    public DataSetObserver getRequestObserver() {
        // A single observer instance is shared by getRequestAdapter and onStart, so both register
        // the same object.
        if (requestObserver == null) {
            requestObserver = new AddPromoObserver();
        }

        return requestObserver;
    }

    /**
     * Fires when the adapter's request completes; the adapter's error decides between the dialog
     * and returning a result.
     */
    private class AddPromoObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();

            hideProgress();
            setSubmitEnabled(true);

            if (AddPromoCode.this.requestAdapter != null) {
                VolleyError error = AddPromoCode.this.requestAdapter.getError();

                if (error != null) {
                    // On error the activity stays open with submit enabled, so the user can change
                    // the code and try again.
                    reportError(getErrorMessage(requestAdapter.getErrorResult()));
                } else {
                    PaymentDiscount discount = requestAdapter.getResult();

                    // stuff result into intent and return to calling activity
                    Intent intent = new Intent();
                    // A null discount still ends with RESULT_OK, just without the
                    // "paymentDiscount" extra.
                    if (discount != null) {
                        intent.putExtra("paymentDiscount", discount);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * Return error message for add promo code error. This map translate
     * server errors to localized resource string id.
     * 
     * @param data
     * 
     */
    private CharSequence getErrorMessage(AddPromoCodeError data) {
        CharSequence errMsg = null;

        if (data != null) {
            ErrorDetails errDetails = data.getErrors();

            if (errDetails != null) {
                String errCode = errDetails.getErrorMsg();

                for (String errRes : errorCodes) {
                    if (errRes.equals(errCode)) {
                        // The server's code doubles as the resource name, so each entry in
                        // errorCodes needs a string resource with the same name.
                        int messageId = getResources().getIdentifier(errRes, "string", getPackageName());
                        errMsg = getString(messageId);
                        break;
                    }
                }
            }
        }

        if (errMsg == null) {
            // unknown error
            errMsg = getString(R.string.unable_to_add_promo_code);
        }

        return errMsg;
    }

    private void reportError(CharSequence errMsg) {
        // An empty message shows no dialog.
        if (!TextUtils.isEmpty(errMsg)) {
            ErrorDialogFragment errDialog = ErrorDialogFragment.newInstance(getString(R.string.add_promo_code_error_dialog_title), errMsg);
            // The platform fragment manager is used because ErrorDialogFragment extends the
            // android.app DialogFragment.
            errDialog.show(getFragmentManager(), "dialog");
        }
    }

    private void showProgress() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    private void setSubmitEnabled(boolean yesNo) {
        if (submitAction != null) {
            submitAction.setEnabled(yesNo);
        }
    }

    /**
     * Simple dialog fragment for displaying error message for validate promo
     * code
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static final String ARG_TITLE = "title";
        public static final String ARG_MESSAGE = "message";

        /**
         * Title and message go into the arguments bundle, so onCreateDialog reads them back even
         * after the fragment is recreated.
         */
        public static ErrorDialogFragment newInstance(CharSequence title, CharSequence message) {
            ErrorDialogFragment frag = new ErrorDialogFragment();

            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, title);
            args.putCharSequence(ARG_MESSAGE, message);

            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            View v = activity.getLayoutInflater().inflate(R.layout.payments_error_dialog, null);
            Dialog dialog = new Dialog(activity);
            // Must come before setContentView, as window features cannot be requested once content
            // is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);

            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(getArguments().getCharSequence(ARG_TITLE));

            TextView msg = (TextView) v.findViewById(R.id.message);
            msg.setText(getArguments().getCharSequence(ARG_MESSAGE));

            View doneBtn = v.findViewById(R.id.done);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only while resumed and attached, so a tap that arrives after the
                    // fragment has paused or been removed does nothing.
                    if (isResumed() && isAdded()) {
                        dismiss();
                    }
                }
            });

            return dialog;
        }
    }
}
