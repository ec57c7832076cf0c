/*
 * Asks DiningModeManager for the payment status of today's reservation when the screen opens and
 * on each search-again tap. TICKET_FOUND leads to CheckDetail; pending, done or externally closed
 * states lead to ConfirmPayment. Every other state shows the not-found message. The reservation
 * extra serves only for the title and is passed on to the next screen.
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
 * Looks for the check of the diner's table on the payments server: a found check opens its
 * detail, a settled one the confirmation; otherwise the diner can look again.
 */
public class TableSearch extends DiningModeActivity {
    /**
     * CheckDetail and ConfirmPayment read the reservation under this same key, so all three
     * screens must share it.
     */
    static final String EXTRA_RESERVATION = "reservation";

    private Reservation reservation;
    private TextView message;

    public static Intent start(Context context, Reservation reservation) {
        return new Intent(context, TableSearch.class).putExtra(EXTRA_RESERVATION, reservation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dining_screen);
        reservation = getIntent().getParcelableExtra(EXTRA_RESERVATION);
        ((TextView) findViewById(R.id.dining_title)).setText(reservation != null ? reservation.getRestaurantName() : "");
        message = (TextView) findViewById(R.id.dining_message);
        TextView action = (TextView) findViewById(R.id.dining_action);
        action.setText(R.string.search_again);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        useDefaultDiningModeBackground();
        // The first search runs at once, without a tap.
        search();
    }

    private void search() {
        // Reset on every search so an earlier not-found message does not linger while the request
        // runs.
        message.setText(R.string.looking_for_your_table);
        DiningModeManager.getInstance().refreshPaymentStatus(new Response.Listener<PaymentStatus>() {
            @Override
            public void onResponse(PaymentStatus status) {
                // A null status (no reservation today, or a failed request) counts as UNKNOWN and
                // ends in the not-found message.
                PaymentStatus.PaymentState state = status != null ? status.getPaymentState() : PaymentStatus.PaymentState.UNKNOWN;
                if (state == PaymentStatus.PaymentState.TICKET_FOUND) {
                    startActivity(CheckDetail.start(TableSearch.this, reservation));
                    finish();
                } else if (state == PaymentStatus.PaymentState.PAYMENT_PENDING || state == PaymentStatus.PaymentState.PAYMENT_DONE
                        || state == PaymentStatus.PaymentState.TICKET_CLOSED_EXTERNALLY) {
                    startActivity(ConfirmPayment.start(TableSearch.this, reservation, null));
                    finish();
                } else {
                    // The screen stays open, and search again repeats the whole lookup.
                    message.setText(R.string.table_not_found);
                }
            }
        });
    }
}
