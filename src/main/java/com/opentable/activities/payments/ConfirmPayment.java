/*
 * The last dining-mode screen. The title thanks the diner by the restaurant name from the
 * reservation extra, followed by a fixed paid message and a done button. The screen reads only the
 * reservation extra.
 */
package com.opentable.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.payments.model.PaymentsRestaurant;
import com.opentable.models.Reservation;

/**
 * Thanks the diner once the check of the reservation is paid (or closed at the restaurant).
 */
public class ConfirmPayment extends DiningModeActivity {
    private static final String EXTRA_PAYMENTS_RESTAURANT = "paymentsRestaurant";

    /**
     * Both extras are stored as Parcelables, so the reservation must be readable back with
     * getParcelableExtra under the shared key.
     */
    public static Intent start(Context context, Reservation reservation, PaymentsRestaurant paymentsRestaurant) {
        return new Intent(context, ConfirmPayment.class)
                .putExtra(TableSearch.EXTRA_RESERVATION, reservation)
                .putExtra(EXTRA_PAYMENTS_RESTAURANT, paymentsRestaurant);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dining_screen);
        Reservation reservation = getIntent().getParcelableExtra(TableSearch.EXTRA_RESERVATION);
        // An empty name still lets the thanks string format when the extra is missing.
        String name = reservation != null ? reservation.getRestaurantName() : "";
        ((TextView) findViewById(R.id.dining_title)).setText(getString(R.string.thanks_for_dining_at, name));
        ((TextView) findViewById(R.id.dining_message)).setText(R.string.paid_with_opentable);
        TextView action = (TextView) findViewById(R.id.dining_action);
        action.setText(R.string.done);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen. CheckDetail and TableSearch finish themselves when they
                // open it, so back does not return to them.
                finish();
            }
        });
        useDefaultDiningModeBackground();
    }
}
