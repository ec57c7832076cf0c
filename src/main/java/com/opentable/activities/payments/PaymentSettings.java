/*
 * Shows and edits a user's saved payment settings: cards, promo credits, the verified phone
 * number, and the notification and tip preferences. Stored details are loaded once in onCreate,
 * then each section is drawn from the shared paymentDetails field. Card taps and the delete dialog
 * build a CardUpdateRequest and send it through a CardUpdateAdapter. Preference taps send a
 * PaymentDetails request through a PaymentDetailsAdapter. Every request shows the progress view
 * and disables the controls; the matching DataSetObserver re-enables them, updates and persists
 * paymentDetails, and redraws the affected section. Results from the add-card, phone and promo
 * screens come back through onActivityResult.
 */
package com.opentable.activities.payments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.adapter.PaymentDetailsAdapter;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscount;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentNotificationPreference;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentTipCalculationPreference;
import com.opentable.dataservices.payments.adapter.CardUpdateAdapter;
import com.opentable.dataservices.payments.model.CardUpdateRequest;
import com.opentable.dataservices.payments.model.CardUpdateRequest.UPDATE_TYPE;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.opentable.ui.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentSettings extends Activity {

    private LinearLayout cardWrapper;
    private LinearLayout promoWrapper;
    private TextView verifiedPhoneNumber;
    /**
     * In-memory copy of the stored payment details that every section reads. Each successful
     * change is written back with UserProvider.persistPaymentDetails so this copy and storage stay
     * in step.
     */
    private PaymentDetails paymentDetails;

    /**
     * Slide-in animation options, built once in inflateViews and passed to every screen this
     * activity launches.
     */
    private Bundle transitions;
    private AlertDialog alertDialog;
    private CardUpdateAdapter cardUpdateAdapter;
    /**
     * Holds the last card request sent, so cardUpdateObserver can tell which card token the server
     * response refers to.
     */
    private CardUpdateRequest cardUpdateRequest;
    private PaymentDetailsAdapter paymentDetailsAdapter;

    private View addCardButton;
    private View progressIndicator;
    private View enterPromoButton;
    private View negativeDialogButton;
    private View positiveDialogButton;
    private View sendViaPushButton;
    private View sendViaTextButton;
    private View pushCheck;
    private View textCheck;
    private View changeVerifiedPhoneButton;
    private View dontSendButton;
    private View noNotifyCheck;
    private View tipOnTotalButton;
    private View tipTotalCheck;
    private View tipOnSubTotalButton;
    private View tipSubTotalCheck;

    /**
     * Runs when a card update finishes. On success it applies the change to the local card list
     * rather than reloading it, then persists the list and redraws the cards. On failure it shows
     * a message chosen by the update type. The progress view and controls are restored first,
     * whatever the outcome.
     */
    private final DataSetObserver cardUpdateObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            hideProgress();
            setEnabled();
            super.onChanged();
            if (null != cardUpdateAdapter) {
                final VolleyError error = cardUpdateAdapter.getError();
                if (null == error) {
                    // Works directly on the list held by paymentDetails, so the changes below
                    // apply to that list in place.
                    @SuppressWarnings("unchecked") final List<PaymentCard> cards = (ArrayList<PaymentCard>) paymentDetails.getCards();
                    if (null != cards) {
                        // Stays at -1 unless a DELETE request matches a card. If several cards
                        // share the token, only the last match is removed.
                        int removeIndex = -1;
                        for (int i = 0; i < cards.size(); i++) {
                            final PaymentCard card = cards.get(i);
                            // Delete example: tokens [a, b, c] and a request for b give
                            // removeIndex 1, so the list becomes [a, c] after the loop.
                            if (UPDATE_TYPE.DELETE == cardUpdateAdapter.getUpdateType() && card.getToken().equals(cardUpdateRequest.getCreditCardId())) {
                                removeIndex = i;
                            } else if (UPDATE_TYPE.CHANGE_DEFAULT == cardUpdateAdapter.getUpdateType()) {
                                if (card.getToken().equals(cardUpdateRequest.getCreditCardId())) {
                                    card.setDefaultCard(true);
                                } else {
                                    card.setDefaultCard(false);
                                }
                            }
                        }
                        // Removing after the loop keeps the loop's indices valid; removing inside
                        // it would shift later cards and skip one.
                        if (0 <= removeIndex) {
                            cards.remove(removeIndex);
                        }
                        paymentDetails.setCards(cards);
                        UserProvider.persistPaymentDetails(paymentDetails);
                        setCards();
                    }
                } else {
                    // Each failure message is picked by update type; any other type shows nothing.
                    if (UPDATE_TYPE.DELETE == cardUpdateAdapter.getUpdateType()) {
                        messageUser(getString(R.string.unable_to_delete_card));
                    } else if (UPDATE_TYPE.CHANGE_DEFAULT == cardUpdateAdapter.getUpdateType()) {
                        messageUser(getString(R.string.unable_to_change_default));
                    }
                }
            }
        }
    };

    /**
     * Runs when a preference update finishes. Only the notification and tip preferences are copied
     * from the server response into paymentDetails; cards, discounts and the phone number are left
     * alone. The copy is then persisted and the check marks are redrawn.
     */
    DataSetObserver paymentDetailsObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            hideProgress();
            setEnabled();
            if (null != paymentDetailsAdapter) {
                final VolleyError error = paymentDetailsAdapter.getError();
                if (null == error) {
                    final PaymentDetails paymentDetailsResponse = paymentDetailsAdapter.getResult();
                    paymentDetails.setNotificationPreference(paymentDetailsResponse.getNotificationPreference());
                    paymentDetails.setTipCalculationPreference(paymentDetailsResponse.getTipCalculationPreference());
                    UserProvider.persistPaymentDetails(paymentDetails);
                    setTipPreference();
                    setNotificationPreference();
                } else {
                    messageUser(getString(R.string.we_didnt_get_that));
                }
            }
        }
    };


    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in the task, the activities
     * above it are closed and the user returns to it, so no second copy is stacked.
     */
    public static Intent start(final Context context) {
        return new Intent(context, PaymentSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_settings);
        // Must be loaded before inflateViews, because every setter that method calls reads
        // paymentDetails.
        paymentDetails = UserProvider.getPaymentDetails();
        inflateViews();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled child screen changes nothing. The request
     * codes match the ones used in inflateViews: 2002 for add card, 2003 for phone, 2007 for promo
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Reloaded first so any change the child screen stored is picked up before the
            // returned item is appended.
            paymentDetails = UserProvider.getPaymentDetails();
            if (2002 == requestCode) {
                PaymentCard paymentCard = null;
                if (null != data) {
                    paymentCard = data.getParcelableExtra("paymentCard");
                }
                // The card returned in the intent is added to the list and persisted. A null list
                // is replaced by a new one. The card section is redrawn even when no card came
                // back.
                if (null != paymentDetails && null != paymentCard) {
                    List<PaymentCard> cards = paymentDetails.getCards();
                    if (null == cards) {
                        cards = new ArrayList<>();
                    }
                    cards.add(paymentCard);
                    paymentDetails.setCards(cards);
                    UserProvider.persistPaymentDetails(paymentDetails);
                }
                setCards();
            } else if (2003 == requestCode) {
                // Only a redraw is needed here, because the reload above already holds the new
                // phone number.
                setPhoneNumber();
            } else if (2007 == requestCode) {
                PaymentDiscount paymentDiscount = null;
                if (null != data) {
                    paymentDiscount = data.getParcelableExtra("paymentDiscount");
                }
                // Same pattern as the card branch: the discount is appended, persisted, and the
                // promo list is redrawn.
                if (null != paymentDiscount && null != paymentDetails) {
                    List<PaymentDiscount> discounts = paymentDetails.getDiscounts();
                    if (null == discounts) {
                        discounts = new ArrayList<>();
                    }
                    discounts.add(paymentDiscount);
                    paymentDetails.setDiscounts(discounts);
                    UserProvider.persistPaymentDetails(paymentDetails);
                }
                setPromos();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any requests still pending on either adapter when the screen leaves view. The
        // observers stay registered.
        if (null != paymentDetailsAdapter) {
            paymentDetailsAdapter.cancelAllRequests();
        }
        if (null != cardUpdateAdapter) {
            cardUpdateAdapter.cancelAllRequests();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up/home action closes this screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds every view, wires its listener and draws each section in order. Each container or text
     * view is found before the setter that fills it, because those setters use the fields
     * directly. progressIndicator is assigned near the end, which is why showProgress and
     * hideProgress check it for null. createYesNoDialog must run here before any delete tap,
     * because showYesNoDialog uses the dialog buttons it creates.
     */
    private void inflateViews() {
        transitions = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
        cardWrapper = (LinearLayout) findViewById(R.id.card_list);
        setCards();
        addCardButton = findViewById(R.id.add_credit_card);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent addCardIntent = AddACard.start(PaymentSettings.this);
                startActivityForResult(addCardIntent, 2002, transitions);
            }
        });

        promoWrapper = (LinearLayout) findViewById(R.id.credit_list);
        setPromos();
        enterPromoButton = findViewById(R.id.enter_promo);
        enterPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent promoIntent = AddPromoCode.start(PaymentSettings.this);
                startActivityForResult(promoIntent, 2007, transitions);
            }
        });

        changeVerifiedPhoneButton = findViewById(R.id.verified_phone_number);
        verifiedPhoneNumber = (TextView) findViewById(R.id.phone_number_text);
        setPhoneNumber();
        changeVerifiedPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent changePhoneIntent = AddPhoneNumber.start(PaymentSettings.this);
                startActivityForResult(changePhoneIntent, 2003, transitions);
            }
        });

        // One listener serves all three notification rows, choosing the preference by the tapped
        // view's id.
        final View.OnClickListener notificationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh request object carries the current tip preference along with the new
                // notification choice, so both preferences are sent and the tip setting is kept.
                final PaymentDetails paymentDetailsRequest = new PaymentDetails();
                paymentDetailsRequest.setTipCalculationPreference(paymentDetails.getTipCalculationPreference());
                final int id = v.getId();
                if (R.id.send_via_push == id) {
                    paymentDetailsRequest.setNotificationPreference(PaymentNotificationPreference.APNS_NOTIFICATION_ENABLED);
                } else if (R.id.send_text_message == id) {
                    paymentDetailsRequest.setNotificationPreference(PaymentNotificationPreference.TEXT_NOTIFICATION_ENABLED);
                } else if (R.id.dont_send_notifications == id) {
                    paymentDetailsRequest.setNotificationPreference(PaymentNotificationPreference.NOTIFICATION_DISABLED);
                }
                // Each tap replaces paymentDetailsAdapter with a new adapter, so the observer and
                // onStop only see the latest request. Disabling the controls stops another request
                // from being started here until the observer re-enables them.
                paymentDetailsAdapter = new PaymentDetailsAdapter(PaymentSettings.this, paymentDetailsRequest);
                paymentDetailsAdapter.registerObserver(paymentDetailsObserver);
                paymentDetailsAdapter.fetchResponse();
                showProgress();
                setDisabled();
            }
        };
        sendViaPushButton = findViewById(R.id.send_via_push);
        sendViaPushButton.setOnClickListener(notificationClickListener);
        pushCheck = findViewById(R.id.push_check);
        sendViaTextButton = findViewById(R.id.send_text_message);
        sendViaTextButton.setOnClickListener(notificationClickListener);
        textCheck = findViewById(R.id.text_check);
        dontSendButton = findViewById(R.id.dont_send_notifications);
        dontSendButton.setOnClickListener(notificationClickListener);
        noNotifyCheck = findViewById(R.id.no_notifications_check);
        setNotificationPreference();

        final View.OnClickListener tipPreferenceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PaymentDetails paymentDetailsRequest = new PaymentDetails();
                // Any view other than tip_total maps to TIP_ON_SUBTOTAL. The current notification
                // preference is sent unchanged.
                paymentDetailsRequest.setTipCalculationPreference(R.id.tip_total == v.getId() ? PaymentTipCalculationPreference.TIP_ON_TOTAL : PaymentTipCalculationPreference.TIP_ON_SUBTOTAL);
                paymentDetailsRequest.setNotificationPreference(paymentDetails.getNotificationPreference());
                paymentDetailsAdapter = new PaymentDetailsAdapter(PaymentSettings.this, paymentDetailsRequest);
                paymentDetailsAdapter.registerObserver(paymentDetailsObserver);
                paymentDetailsAdapter.fetchResponse();
                showProgress();
                setDisabled();
            }
        };
        tipOnTotalButton = findViewById(R.id.tip_total);
        tipOnTotalButton.setOnClickListener(tipPreferenceClickListener);
        tipTotalCheck = findViewById(R.id.tip_total_check);

        tipOnSubTotalButton = findViewById(R.id.tip_subtotal);
        tipOnSubTotalButton.setOnClickListener(tipPreferenceClickListener);
        tipSubTotalCheck = findViewById(R.id.tip_subtotal_check);
        setTipPreference();

        progressIndicator = findViewById(R.id.payment_settings_progress);
        createYesNoDialog();
    }

    /**
     * Both marks are hidden first so at most one is visible. A null or unknown preference leaves
     * both hidden.
     */
    private void setTipPreference() {
        tipSubTotalCheck.setVisibility(View.INVISIBLE);
        tipTotalCheck.setVisibility(View.INVISIBLE);
        final PaymentTipCalculationPreference tipPref = paymentDetails.getTipCalculationPreference();
        if (PaymentTipCalculationPreference.TIP_ON_TOTAL == tipPref) {
            tipTotalCheck.setVisibility(View.VISIBLE);
        } else if (PaymentTipCalculationPreference.TIP_ON_SUBTOTAL == tipPref) {
            tipSubTotalCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same hide-all-then-show-one rule for the three notification marks. A null preference shows
     * none.
     */
    private void setNotificationPreference() {
        noNotifyCheck.setVisibility(View.INVISIBLE);
        pushCheck.setVisibility(View.INVISIBLE);
        textCheck.setVisibility(View.INVISIBLE);
        final PaymentNotificationPreference notificationPreference = paymentDetails.getNotificationPreference();
        if (PaymentNotificationPreference.APNS_NOTIFICATION_ENABLED == notificationPreference) {
            pushCheck.setVisibility(View.VISIBLE);
        } else if (PaymentNotificationPreference.TEXT_NOTIFICATION_ENABLED == notificationPreference) {
            textCheck.setVisibility(View.VISIBLE);
        } else if (PaymentNotificationPreference.NOTIFICATION_DISABLED == notificationPreference) {
            noNotifyCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the promo list from scratch each call. The chosen discount is kept in UserProvider
     * as a discount id string, and each row's tag holds its id so rows can be found again. A null
     * list shows a single "no credit" row with no click handler. An empty list shows no rows at
     * all.
     */
    private void setPromos() {
        promoWrapper.removeAllViews();
        final List<PaymentDiscount> discounts = paymentDetails.getDiscounts();
        if (null != discounts) {
            final String pmtDiscount = UserProvider.getPaymentDiscount();
            for (final PaymentDiscount paymentDiscount : discounts) {
                final View discountItemView = getLayoutInflater().inflate(R.layout.discount_item, null);
                IconTextView checkMarkIcon = (IconTextView) discountItemView.findViewById(R.id.discount_check_mark);
                TextView discountName = (TextView) discountItemView.findViewById(R.id.discount_name);
                TextView discountExpiry = (TextView) discountItemView.findViewById(R.id.discount_expiration);
                // The stored selection is read once before the loop and compared by id to decide
                // each row's initial check mark.
                if (paymentDiscount.getId().equals(pmtDiscount)) {
                    checkMarkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkMarkIcon.setVisibility(View.INVISIBLE);
                }
                discountName.setText(getString(R.string.credit_template, DomainHelper.getCurrencySymbol(), paymentDiscount.getAmount()));
                discountExpiry.setText(ResourceHelper.getPaymentDiscountExpirationDateFormat().format(paymentDiscount.getValidUntil()));
                // Tapping a row toggles selection. For example, with "A" selected, tapping A hides
                // all marks and stores null, while tapping B hides all marks, shows B's mark and
                // stores "B". The result is that at most one discount is ever marked.
                discountItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String currentSelection = UserProvider.getPaymentDiscount();
                        final String selectedTag = String.valueOf(v.getTag());
                        final boolean currentlySelected = selectedTag.equals(currentSelection);
                        for (PaymentDiscount discount : discounts) {
                            final String promoId = discount.getId();
                            // Rows are found by their id tag, set below before each row is added,
                            // so every row built from this list is found.
                            final View promoEntry = promoWrapper.findViewWithTag(promoId);
                            if (null != promoEntry) {
                                promoEntry.findViewById(R.id.discount_check_mark).setVisibility(View.INVISIBLE);
                            }
                        }
                        if (currentlySelected) {
                            UserProvider.setPaymentDiscount(null);
                        } else {
                            v.findViewById(R.id.discount_check_mark).setVisibility(View.VISIBLE);
                            UserProvider.setPaymentDiscount(selectedTag);
                        }
                    }
                });
                // The tag is set after the listener is attached but before the row is added, so it
                // is always in place before any tap.
                discountItemView.setTag(paymentDiscount.getId());
                promoWrapper.addView(discountItemView);
            }
        } else {
            // The placeholder row reuses the discount layout and shows only the name text in a
            // muted colour.
            final View discountItemView = getLayoutInflater().inflate(R.layout.discount_item, null);
            TextView discountMissing = (TextView) discountItemView.findViewById(R.id.discount_name);
            discountMissing.setText(R.string.no_credit_available);
            discountMissing.setTextColor(ResourceHelper.getColor(R.color.current_location_text));
            promoWrapper.addView(discountItemView);
        }
    }

    /**
     * Rebuilds the card rows from paymentDetails each call; a null list leaves the section empty.
     * Each row shows type and number, marks the default card, and has two actions. The delete icon
     * opens the confirmation dialog. Tapping the row makes that card the default.
     */
    private void setCards() {
        final List<PaymentCard> cards = paymentDetails.getCards();
        cardWrapper.removeAllViews();
        if (null != cards) {
            for (final PaymentCard card : cards) {
                final View cardItemView = getLayoutInflater().inflate(R.layout.credit_card_item, null);
                IconTextView checkMarkIcon = (IconTextView) cardItemView.findViewById(R.id.card_check_mark);
                TextView cardName = (TextView) cardItemView.findViewById(R.id.card_name);
                IconTextView deleteIcon = (IconTextView) cardItemView.findViewById(R.id.card_delete);
                if (card.isDefaultCard()) {
                    checkMarkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkMarkIcon.setVisibility(View.INVISIBLE);
                }
                cardName.setText(card.getType() + " " + card.getNumber());
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYesNoDialog(card);
                    }
                });
                cardItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card that is already default sends nothing. Otherwise a
                        // CHANGE_DEFAULT request is built from the user's gpid and the card token
                        // and stored in cardUpdateRequest, so cardUpdateObserver can match the
                        // token when the response arrives.
                        if (!card.isDefaultCard()) {
                            final User user = UserProvider.get();
                            cardUpdateRequest = new CardUpdateRequest();
                            cardUpdateRequest.setIsDefault(true);
                            cardUpdateRequest.setOpentableId(user.getGpid());
                            cardUpdateRequest.setCreditCardId(card.getToken());
                            cardUpdateAdapter = new CardUpdateAdapter(PaymentSettings.this, cardUpdateRequest, UPDATE_TYPE.CHANGE_DEFAULT);
                            cardUpdateAdapter.registerObserver(cardUpdateObserver);
                            cardUpdateAdapter.fetchResponse();
                            showProgress();
                            setDisabled();
                        }
                    }
                });
                // The row's tag is the card token.
                cardItemView.setTag(card.getToken());
                cardWrapper.addView(cardItemView);
            }
        }
    }

    /**
     * A single dialog is reused for every card, so both buttons are re-wired on each call and the
     * positive button acts on the card just tapped. The DELETE request carries the user's v3 auth
     * token, gpid and the card token. It is stored in cardUpdateRequest so cardUpdateObserver can
     * find the card to remove.
     */
    private void showYesNoDialog(final PaymentCard card) {
        positiveDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User user = UserProvider.get();
                cardUpdateRequest = new CardUpdateRequest();
                cardUpdateRequest.setAuthToken(user.getV3AuthToken());
                cardUpdateRequest.setOpentableId(user.getGpid());
                cardUpdateRequest.setCreditCardId(card.getToken());
                cardUpdateAdapter = new CardUpdateAdapter(PaymentSettings.this, cardUpdateRequest, UPDATE_TYPE.DELETE);
                cardUpdateAdapter.registerObserver(cardUpdateObserver);
                cardUpdateAdapter.fetchResponse();
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                showProgress();
                setDisabled();
            }
        });
        negativeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
        // alertDialog is always set by this point, because createYesNoDialog runs in inflateViews
        // before any card row can be tapped.
        alertDialog.show();
    }

    /**
     * Shows the stored phone number in national format for the device's region. The region comes
     * from the SIM country ISO code when one is available; otherwise the app's domain phone
     * country is used.
     */
    private void setPhoneNumber() {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final String countryCode;
        if (null != telephonyManager && !TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
            // The SIM ISO code is upper-cased because libphonenumber region codes are upper case,
            // so "us" becomes "US".
            countryCode = telephonyManager.getSimCountryIso().toUpperCase();
        } else {
            countryCode = DomainHelper.getPhoneCountryId();
        }
        final String rawPhone = paymentDetails.getPhoneNumber();
        String formattedPhone = rawPhone;
        // If the number cannot be parsed for that region, formattedPhone keeps the raw stored
        // value, so the text view still shows something. On success, a US number such as
        // 4155550100 parsed with region US is shown in national form as (415) 555-0100.
        try {
            final Phonenumber.PhoneNumber proto = phoneNumberUtil.parse(rawPhone, countryCode);
            formattedPhone = phoneNumberUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        verifiedPhoneNumber.setText(formattedPhone);
    }

    /**
     * Built once; the positive and negative buttons are kept in fields so showYesNoDialog can
     * attach per-card listeners later.
     */
    private void createYesNoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customView = getLayoutInflater().inflate(R.layout.yes_no_dialog, null);
        final TextView messageView = (TextView) customView.findViewById(R.id.message);
        messageView.setText(getString(R.string.really_delete_card));
        negativeDialogButton = customView.findViewById(R.id.negative);
        positiveDialogButton = customView.findViewById(R.id.positive);
        builder.setView(customView);
        alertDialog = builder.create();
    }

    private void showProgress() {
        if (null != progressIndicator) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (null != progressIndicator) {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty message is ignored, so no blank toast is shown.
     */
    private void messageUser(final CharSequence errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disables the row containers' children and every action button while a request is pending.
     * setEnabled undoes exactly this set.
     */
    private void setDisabled() {
        disableEnableViews(false, promoWrapper);
        disableEnableViews(false, cardWrapper);
        addCardButton.setEnabled(false);
        enterPromoButton.setEnabled(false);
        changeVerifiedPhoneButton.setEnabled(false);
        sendViaPushButton.setEnabled(false);
        sendViaTextButton.setEnabled(false);
        dontSendButton.setEnabled(false);
        tipOnTotalButton.setEnabled(false);
        tipOnSubTotalButton.setEnabled(false);
    }

    private void setEnabled() {
        disableEnableViews(true, promoWrapper);
        disableEnableViews(true, cardWrapper);
        addCardButton.setEnabled(true);
        enterPromoButton.setEnabled(true);
        changeVerifiedPhoneButton.setEnabled(true);
        sendViaPushButton.setEnabled(true);
        sendViaTextButton.setEnabled(true);
        dontSendButton.setEnabled(true);
        tipOnTotalButton.setEnabled(true);
        tipOnSubTotalButton.setEnabled(true);
    }

    /**
     * Walks the tree depth first and sets the state on every descendant, but not on the group
     * passed in.
     */
    private static void disableEnableViews(boolean enable, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableViews(enable, (ViewGroup) child);
            }
        }
    }
}
