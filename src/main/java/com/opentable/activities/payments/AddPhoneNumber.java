/*
 * Runs phone verification in two rounds through one send method. Send code posts the trimmed
 * number; on success it reveals the code field and the verify button. Verify posts the same number
 * together with the typed code. On success it copies the server's answer into the stored payment
 * details and finishes with RESULT_OK. Each round shows the progress view before its request, and
 * either outcome hides it again. A failed round only shows a toast, so the diner can try again.
 */
package com.opentable.activities.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.payments.model.VerifyPhoneRequest;
import com.opentable.dataservices.payments.provider.PaymentsProvider;
import com.opentable.helpers.DomainHelper;
import com.opentable.models.User;
import com.opentable.models.providers.UserProvider;

/**
 * Verifies the phone number that payments text: the payments server sends a code to the number,
 * and the code typed back verifies it. The verified number and the registration status the server
 * answers are kept in the stored payment details, and RESULT_OK goes back to the caller.
 */
public class AddPhoneNumber extends Activity {
    /**
     * The request type's value is appended to this path, so the send and verify rounds post to
     * sibling endpoints under it.
     */
    private static final String PHONE_PATH = "/api/v1/payments/phone/";

    private EditText phoneNumber;
    private EditText code;
    private View verifyButton;
    private View progress;

    /**
     * Only a successful verify sets RESULT_OK, so a caller that starts this for a result sees
     * every other exit as cancelled, the Activity default.
     */
    public static Intent start(Context context) {
        return new Intent(context, AddPhoneNumber.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_phone_number);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        code = (EditText) findViewById(R.id.verification_code);
        verifyButton = findViewById(R.id.verify_code);
        progress = findViewById(R.id.add_phone_progress);
        // Prefills the number already kept in the payment details, so a diner who verifies again
        // need not retype it.
        PaymentDetails details = UserProvider.getPaymentDetails();
        if (details != null && !TextUtils.isEmpty(details.getPhoneNumber())) {
            phoneNumber.setText(details.getPhoneNumber());
        }
        findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(VerifyPhoneRequest.RequestType.SEND);
            }
        });
        // Shares send with the send-code button; only the request type differs.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(VerifyPhoneRequest.RequestType.VERIFY);
            }
        });
    }

    /**
     * Returns before any request or progress when the trimmed number is empty; for example, "   "
     * trims to "" and nothing is sent.
     */
    private void send(final VerifyPhoneRequest.RequestType type) {
        final String number = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        User user = UserProvider.get();
        // The code is attached only for VERIFY; a SEND request carries null in its place.
        VerifyPhoneRequest request = new VerifyPhoneRequest(user.getGpid(), DomainHelper.getPhoneCountryId(), number,
                type == VerifyPhoneRequest.RequestType.VERIFY ? code.getText().toString().trim() : null);
        progress.setVisibility(View.VISIBLE);
        new PaymentsProvider<>(new Response.Listener<PaymentDetails>() {
            @Override
            public void onResponse(PaymentDetails answer) {
                progress.setVisibility(View.GONE);
                // A successful SEND changes only the screen, and the activity stays open for the
                // code to be typed.
                if (type == VerifyPhoneRequest.RequestType.SEND) {
                    code.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.VISIBLE);
                    code.requestFocus();
                } else {
                    // Only the phone number and registration status are copied into the stored
                    // details. If there are no stored details or the answer is null, nothing is
                    // persisted, but the activity still returns RESULT_OK.
                    PaymentDetails details = UserProvider.getPaymentDetails();
                    if (details != null && answer != null) {
                        details.setPhoneNumber(answer.getPhoneNumber());
                        details.setRegistrationStatus(answer.getRegistrationStatus());
                        UserProvider.persistPaymentDetails(details);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                // The message depends on the round: a wrong code for VERIFY, and a general failure
                // for SEND.
                Toast.makeText(AddPhoneNumber.this, type == VerifyPhoneRequest.RequestType.VERIFY
                        ? R.string.wrong_verification_code : R.string.we_didnt_get_that, Toast.LENGTH_LONG).show();
            }
        }, Request.Method.POST, PHONE_PATH + type.getValue(), request, new TypeToken<PaymentDetails>() {
        }, "payments-phone").execute();
    }
}
