/*
 * Walks the user through payments setup as a two-step checklist, first adding a card and then
 * verifying a phone number, based on the PaymentDetails stored through UserProvider. setState
 * reads that stored status and redraws both buttons with a not-yet, ok or disabled icon. When no
 * registration exists, setState also sends a registration request, and its observer stores the new
 * status and calls setState again. Results from the card and phone screens come back through
 * onActivityResult, which stores any returned card and then calls setState. inflateViews must bind
 * every view before setState runs, and it also builds the Done view that onCreateOptionsMenu later
 * installs.
 */
package com.opentable.activities.payments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.opentable.Constants;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentRegistrationStatus;
import com.opentable.dataservices.payments.adapter.PaymentRegistrationAdapter;
import com.opentable.dataservices.payments.model.PaymentRegistrationRequest;
import com.opentable.dataservices.payments.model.PaymentRegistrationResponse;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.ui.view.IconUtils;

import java.util.ArrayList;
import java.util.List;

public class SetupPayments extends Activity
{
    /**
     * Sent as the last argument of each registration request built in setState.
     */
    private static final int DEFAULT_TIP = 18;
    private TextView addACard;
    private TextView verifyPhoneNumber;
    private View progressIndicator;
    private TextView paymentsHeader;
    private TextView paymentsSubHeader;
    /**
     * Created only by setState when registration is missing, then unregistered and released in
     * onDestroy.
     */
    private PaymentRegistrationAdapter paymentRegistrationAdapter;
    /**
     * Done view built in inflateViews and placed in the action bar by onCreateOptionsMenu;
     * clicking it only finishes the activity.
     */
    private TextView submitAction;

    /**
     * Called when the registration adapter reports a finished request; it hides the spinner first,
     * then picks which response to judge.
     */
    private DataSetObserver paymentRegistrationObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            hideProgress();
            if (null != paymentRegistrationAdapter)
            {
                VolleyError error = paymentRegistrationAdapter.getError();
                PaymentRegistrationResponse paymentRegistrationResponse;
                // On a network error the adapter's error result is used, so a server reply carried
                // with the error can still let setup proceed.
                if (null != error)
                {
                    paymentRegistrationResponse = paymentRegistrationAdapter.getErrorResult();
                }
                else
                {
                    paymentRegistrationResponse = paymentRegistrationAdapter.getResult();
                }

                if ((null != paymentRegistrationResponse))
                {
                    // success, or error code 801, lets the setup proceed
                    if (paymentRegistrationResponse.isSuccess() || ((paymentRegistrationResponse.getErrors() != null) && paymentRegistrationResponse.getErrors().getErrorCode() == 801))
                    {
                        // update payment details status
                        PaymentDetails paymentDetails = UserProvider.getPaymentDetails();
                        // CARD_INFO_MISSING makes setState treat registration as done but the card
                        // as missing, so Add a card becomes enabled with the not-yet icon while
                        // the phone step stays disabled.
                        paymentDetails.setRegistrationStatus(PaymentRegistrationStatus.CARD_INFO_MISSING);
                        UserProvider.persistPaymentDetails(paymentDetails);

                        setState();
                    }
                    else
                    {
                        // Any other reply, or no reply at all in the branch below, shows a long
                        // toast and leaves the buttons as they were, so Add a card stays disabled.
                        String msg = getString(R.string.login_attempt_failed);
                        reportError(msg);
                    }
                }
                else
                {
                    String msg = getString(R.string.login_attempt_failed);
                    reportError(msg);
                }
            }
        }
    };


    /**
     * Returns a plain intent; callers choose how to launch it.
     */
    public static Intent start(Context context)
    {
        return new Intent(context, SetupPayments.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_payments);
        inflateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Home finishes the activity, then still passes the item to the superclass.
        if (id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Every successful result redraws the checklist, including one from the phone screen
        // (request 2003) whose data is not read here; cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 2002)
            {
                PaymentCard paymentCard = null;
                if (null != data)
                {
                    paymentCard = data.getParcelableExtra("paymentCard");

                }
                PaymentDetails paymentDetails = UserProvider.getPaymentDetails();
                // Nothing is stored unless both the saved details and the returned card exist, yet
                // setState still runs afterwards.
                if (paymentDetails != null && paymentCard != null)
                {
                    List<PaymentCard> cards = paymentDetails.getCards();
                    // A missing list is replaced so the first card can be added; setCards then
                    // stores that new list on the details.
                    if (null == cards)
                    {
                        cards = new ArrayList<PaymentCard>();
                    }
                    cards.add(paymentCard);

                    // Moving to PHONE_NUMBER_MISSING marks the card step done and enables the
                    // phone step once setState redraws; for example, one card plus this status
                    // gives a card ok icon and a phone not-yet icon.
                    paymentDetails.setRegistrationStatus(PaymentRegistrationStatus.PHONE_NUMBER_MISSING);
                    paymentDetails.setCards(cards);

                    UserProvider.persistPaymentDetails(paymentDetails);
                }

            }
            setState();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (null != paymentRegistrationAdapter)
        {
            // Unregistering stops a late response from calling setState on a destroyed activity.
            paymentRegistrationAdapter.unregisterObserver(paymentRegistrationObserver);
            paymentRegistrationAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so the exit plays a reverse slide, matching the slide used when
        // child screens open; it applies to both Home and Done.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        // The menu item's own view is replaced by submitAction, which already exists because
        // onCreate ran inflateViews before the menu is created.
        menuInflater.inflate(R.menu.action_bar_button_menu, menu);
        MenuItem nextMenuItem = menu.findItem(R.id.menu_action_bar_button);
        nextMenuItem.setActionView(submitAction);
        return true;
    }

    private void inflateViews()
    {
        // One options bundle is shared by both child launches, so both screens slide in from the
        // right.
        final Bundle transitions = ActivityOptions.makeCustomAnimation(SetupPayments.this,
                R.anim.slide_in_right,
                R.anim.slide_out_left)
                .toBundle();

        addACard = (TextView) findViewById(R.id.add_a_card_button);
        addACard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 2002 is the one onActivityResult checks before reading the returned
                // paymentCard extra.
                startActivityForResult(AddACard.start(SetupPayments.this), 2002, transitions);
            }
        });

        verifyPhoneNumber = (TextView) findViewById(R.id.verify_phone_button);
        verifyPhoneNumber.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(AddPhoneNumber.start(SetupPayments.this), 2003, transitions);
            }
        });

        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DomainHelper.getPrivacyPolicyLink()));
                startActivity(browserIntent);
            }
        });

        TextView termsOfUse = (TextView) findViewById(R.id.terms_of_use);
        termsOfUse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DomainHelper.getTermsOfUseLink()));
                startActivity(browserIntent);
            }
        });

        progressIndicator = findViewById(R.id.setup_payments_progress);
        paymentsHeader = (TextView) findViewById(R.id.setup_payments_header);
        paymentsSubHeader = (TextView) findViewById(R.id.setup_payments_sub_header);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the action bar becomes its parent through setActionView.
        submitAction = (TextView) inflater.inflate(R.layout.action_bar_text_view, null);
        submitAction.setText(getString(R.string.done).toUpperCase());
        submitAction.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The Done text and icon both get the disabled color, but the view stays clickable and
        // always finishes.
        final int disabledColor = ResourceHelper.getColor(R.color.dark_actionbar_icon_color);
        IconUtils.prependIcon(R.string.icon_checkmark, disabledColor, submitAction);
        submitAction.setTextColor(disabledColor);


        // Called last, after every view field above is bound, because setState writes to those
        // views.
        setState();
    }

    private void setState()
    {
        User user = UserProvider.get();
        PaymentDetails paymentDetails = UserProvider.getPaymentDetails();

        // A null status counts as unregistered; the card and phone checks also consult the status,
        // not just the stored data.
        boolean isRegistrationMissing = isRegistrationMissing(paymentDetails.getRegistrationStatus());
        boolean isCardMissing = isCardMissing(paymentDetails.getCards(), paymentDetails.getRegistrationStatus());
        boolean isPhoneMissing = isPhoneMissing(paymentDetails.getPhoneNumber(), paymentDetails.getRegistrationStatus());

        // Each pair holds an icon string resource first and a color second, and getButtonText uses
        // them in that order.
        Pair<Integer, Integer> notYet = new Pair<Integer, Integer>(R.string.icon_cancel, ResourceHelper.getColor(R.color.primary_color));
        Pair<Integer, Integer> ok = new Pair<Integer, Integer>(R.string.icon_checkmark, ResourceHelper.getColor(R.color.refine_check_mark_color));
        Pair<Integer, Integer> disabled = new Pair<Integer, Integer>(R.string.icon_cancel, ResourceHelper.getColor(R.color.text_inactive));

        CharSequence label = getString(R.string.add_a_card);
        // With no registration, the card button is disabled and a request is sent; the spinner
        // stays visible until the observer hears back.
        if (isRegistrationMissing)
        {
            addACard.setText(getButtonText(label, disabled));
            addACard.setEnabled(false);

            //send registration request
            PaymentRegistrationRequest paymentRegistrationRequest = new PaymentRegistrationRequest(user.getGpid(),
                    user.getFirstName(),
                    user.getLastName(),
                    user.getEmail(),
                    user.getCustomerId(),
                    user.getPhone(),
                    DEFAULT_TIP);
            paymentRegistrationAdapter = new PaymentRegistrationAdapter(this, paymentRegistrationRequest, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
            paymentRegistrationAdapter.registerObserver(paymentRegistrationObserver);
            paymentRegistrationAdapter.fetchResponse();
            showProgress();
        }
        else
        {
            if (isCardMissing)
            {
                addACard.setText(getButtonText(label, notYet));
                addACard.setEnabled(true);
            }
            else
            {
                addACard.setText(getButtonText(label, ok));
                addACard.setEnabled(true);
            }
        }

        label = getString(R.string.verify_phone_number);
        // The phone step unlocks only once registration and a card both exist; for example, a
        // registered user with no cards sees a disabled phone button.
        if (isCardMissing || isRegistrationMissing)
        {
            verifyPhoneNumber.setText(getButtonText(label, disabled));
            verifyPhoneNumber.setEnabled(false);
        }
        else
        {
            if (isPhoneMissing)
            {
                verifyPhoneNumber.setEnabled(true);
                verifyPhoneNumber.setText(getButtonText(label, notYet));
            }
            else
            {
                verifyPhoneNumber.setEnabled(true);
                verifyPhoneNumber.setText(getButtonText(label, ok));
            }
        }

        // The header switches to the all-set text only when both the card and phone checks pass;
        // otherwise the layout's own header text stays.
        if (!isCardMissing && !isPhoneMissing)
        {
            paymentsHeader.setText(R.string.youre_all_set);
            paymentsSubHeader.setText(R.string.all_you_need);
        }
    }

    private boolean isRegistrationMissing(PaymentRegistrationStatus status)
    {
        return ((null == status) || (status == PaymentRegistrationStatus.NOT_REGISTERED));
    }

    /**
     * Having cards is not enough: one card with status CARD_INFO_MISSING still counts as missing.
     */
    private boolean isCardMissing(List<PaymentCard> cards, PaymentRegistrationStatus status)
    {
        return (cards == null) || (cards.size() == 0) || (status == PaymentRegistrationStatus.CARD_INFO_MISSING);
    }

    /**
     * A stored number alone is not enough; for example, a non-empty number with
     * PHONE_NUMBER_NOT_VALIDATED still counts as missing.
     */
    private boolean isPhoneMissing(String phoneNumber, PaymentRegistrationStatus status)
    {
        return (TextUtils.isEmpty(phoneNumber))
                || (status == PaymentRegistrationStatus.PHONE_NUMBER_MISSING)
                || (status == PaymentRegistrationStatus.PHONE_NUMBER_NOT_VALIDATED);
    }

    /**
     * Builds the button text from the label plus the pair's icon and color, so every state change
     * replaces the whole text.
     */
    private CharSequence getButtonText(CharSequence label, Pair<Integer, Integer> iconAttributes)
    {
        return IconUtils.prependIconResourceToText(this, iconAttributes.first,
                label,
                iconAttributes.second);
    }

    /**
     * Both progress helpers do nothing when the indicator view was not found.
     */
    private void showProgress()
    {
        if (null != progressIndicator)
        {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress()
    {
        if (null != progressIndicator)
        {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner again, even though the observer already did, and skips the toast for an
     * empty message.
     */
    private void reportError(CharSequence errMsg)
    {
        hideProgress();

        if (!TextUtils.isEmpty(errMsg))
        {
            Toast.makeText(SetupPayments.this, errMsg, Toast.LENGTH_LONG).show();
        }
    }
}
