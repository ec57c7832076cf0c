/*
 * Collects card details in a FieldHolder form, optionally prefilled from a scanned card, and turns
 * them into a payment card in two network steps. Submit stays enabled only while the form reports
 * valid fields. tokenise sends the card to the app's Stripe client for a token, then addCard posts
 * that token with the user's gpid to the payments cards endpoint. The server's card is set as the
 * RESULT_OK extra and the activity finishes. A failure at either step hides the progress view and
 * shows a toast, leaving the form open for another try.
 */
package com.opentable.activities.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentCard;
import com.opentable.dataservices.payments.provider.PaymentsProvider;
import com.opentable.di.AppComponentHolder;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;
import com.paymentkit.views.FieldHolder;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Address;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import io.card.payment.CreditCard;

/**
 * Simple activity for Adding a payment card: the card typed in the form (or scanned, given as
 * EXTRA_SCANNED_CARD) is tokenised by the card processor, and the token is added to the diner's
 * payments account. The card the payments server keeps goes back as the "paymentCard" extra.
 */
public class AddACard extends Activity {
	/**
	 * The extra is read as a card.io CreditCard; its number is always copied into the form, its
	 * expiry only when isExpiryValid holds.
	 */
	public static final String EXTRA_SCANNED_CARD = "scannedCard";

	private FieldHolder cardEntry;
	private View progress;

	/**
	 * Helper method to start activity
	 * 
	 * @param context
	 *            Activity context
	 */
	public static Intent start(Context context) {
		return new Intent(context, AddACard.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_a_card);
		cardEntry = (FieldHolder) findViewById(R.id.card_entry_widget);
		progress = findViewById(R.id.add_card_progress);
		CreditCard scanned = getIntent().getParcelableExtra(EXTRA_SCANNED_CARD);
		if (scanned != null) {
			cardEntry.getCardNumHolder().getCardField().setText(scanned.cardNumber);
			if (scanned.isExpiryValid()) {
				cardEntry.setExpiry(scanned.expiryMonth, scanned.expiryYear);
			}
		}
		final View submit = findViewById(R.id.add_card_submit);
		// Starts disabled and follows every validation event from the form after that.
		submit.setEnabled(false);
		cardEntry.setOnValidationEventListener(new FieldHolder.OnValidationEventListener() {
			@Override
			public void onValidationEvent(boolean valid) {
				submit.setEnabled(valid);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validity is checked again at click time, so a click that slips through on an
				// invalid form sends nothing.
				if (cardEntry.isFieldsValid()) {
					tokenise();
				}
			}
		});
	}

	private void tokenise() {
		// Progress stays visible until addCard's response or failed hides it.
		progress.setVisibility(View.VISIBLE);
		String name = ((EditText) findViewById(R.id.cardholder_name_field)).getText().toString();
		// Expiry month and year are parsed from the form's text, and the postal code is the only
		// address field sent.
		CardParams card = new CardParams(cardEntry.getCardNumber(), Integer.parseInt(cardEntry.getExprMonth()),
				Integer.parseInt(cardEntry.getExprYear()), cardEntry.getCvv(), name,
				new Address.Builder().setPostalCode(cardEntry.getPostCode()).build());
		// An AuthenticationException thrown while starting the call is handled like an
		// asynchronous error.
		try {
			AppComponentHolder.INSTANCE.getAppComponent().stripe().createCardToken(card, null, null, new ApiResultCallback<Token>() {
				@Override
				public void onSuccess(Token token) {
					addCard(token.getId());
				}

				@Override
				public void onError(Exception e) {
					failed();
				}
			});
		} catch (AuthenticationException e) {
			failed();
		}
	}

	private void addCard(String token) {
		CardRequest request = new CardRequest();
		User user = UserProvider.get();
		// With no stored user, opentable_id is sent as null.
		request.opentableId = user != null ? user.getGpid() : null;
		request.token = token;
		// Posts the request with the given method, path and body, and the response is parsed as a
		// PaymentCard via the TypeToken.
		new PaymentsProvider<>(new Response.Listener<PaymentCard>() {
			@Override
			public void onResponse(PaymentCard card) {
				progress.setVisibility(View.GONE);
				setResult(RESULT_OK, new Intent().putExtra("paymentCard", card));
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed();
			}
		}, Request.Method.POST, "/api/v1/payments/cards", request, new TypeToken<PaymentCard>() {
		}, "payments-add-card").execute();
	}

	/**
	 * Leaves the activity open and the form filled in, so the user can submit again.
	 */
	private void failed() {
		progress.setVisibility(View.GONE);
		Toast.makeText(this, R.string.unable_to_add_card, Toast.LENGTH_LONG).show();
	}

	private static class CardRequest {
		/**
		 * The SerializedName annotations set the JSON keys to opentable_id and token.
		 */
		@SerializedName("opentable_id")
		String opentableId;
		@SerializedName("token")
		String token;
	}
}
