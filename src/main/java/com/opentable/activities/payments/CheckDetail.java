/*
 * Titles the screen from the reservation extra and offers a pay button. Tapping it asks
 * DiningModeManager to pay the current reservation's check; the manager also keeps the returned
 * status. The button is disabled while the request runs and enabled again on any answer. A status
 * that has moved past TICKET_FOUND opens ConfirmPayment and closes this screen. Otherwise the
 * message changes to payment failed and the diner can tap again.
 */
package com.opentable.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.opentable.R;
import com.opentable.dataservices.payments.model.PaymentStatus;
import com.opentable.models.Reservation;

/**
 * The check found for the diner's table: paying it through the payments server leads to the
 * confirmation once the server has taken it.
 */
public class CheckDetail extends DiningModeActivity {

    private Reservation reservation;

    public static Intent start(Context context, Reservation reservation) {
        return new Intent(context, CheckDetail.class).putExtra(TableSearch.EXTRA_RESERVATION, reservation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dining_screen);
        // Can be null; the title then falls back to an empty string.
        reservation = getIntent().getParcelableExtra(TableSearch.EXTRA_RESERVATION);
        ((TextView) findViewById(R.id.dining_title)).setText(reservation != null ? reservation.getRestaurantName() : "");
        ((TextView) findViewById(R.id.dining_message)).setText(R.string.your_check_is_ready);
        final TextView action = (TextView) findViewById(R.id.dining_action);
        action.setText(R.string.pay_with_opentable);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second pay request while the first is still running.
                action.setEnabled(false);
                DiningModeManager.getInstance().payCheck(new Response.Listener<PaymentStatus>() {
                    @Override
                    public void onResponse(PaymentStatus status) {
                        action.setEnabled(true);
                        // For example, PAYMENT_DONE leads to the confirmation. A null status (no
                        // reservation today, or a failed request) and a status still at
                        // TICKET_FOUND both show the failure message.
                        if (status != null && status.getPaymentState() != PaymentStatus.PaymentState.TICKET_FOUND) {
                            // Passes the reservation on so the confirmation can name the
                            // restaurant; no payments restaurant is given.
                            startActivity(ConfirmPayment.start(CheckDetail.this, reservation, null));
                            finish();
                        } else {
                            ((TextView) findViewById(R.id.dining_message)).setText(R.string.payment_failed);
                        }
                    }
                });
            }
        });
        useDefaultDiningModeBackground();
    }
}
