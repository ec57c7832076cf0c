/*
 * Welcome step of dining mode. On creation it marks the welcome as shown in the DiningModeManager
 * singleton. It reads today's reservation once and titles the screen with its restaurant's name.
 * Find my table turns that reservation item into a Reservation, using the signed-in diner's email,
 * and opens TableSearch. The tap always closes this screen.
 */
package com.opentable.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.helpers.UserDetailManager;
import com.opentable.models.Reservation;

/**
 * Dining mode's first screen: welcomes the diner to today's restaurant and leads to the search
 * for the table's check. Once shown, the bar leads on by the payment's state.
 */
public class DiningWelcome extends DiningModeActivity {

    public static Intent start(Context context) {
        return new Intent(context, DiningWelcome.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dining_screen);
        final DiningModeManager diningMode = DiningModeManager.getInstance();
        // Set at creation, so the flag holds even if the diner leaves without tapping the button.
        diningMode.setShownWelcome(true);
        // Captured once; the button uses this item even if today's reservation changes while the
        // screen is open.
        final ReservationHistoryItem res = diningMode.getCurrentReservation();
        final String name = res != null && res.getRestaurant() != null ? res.getRestaurant().getName() : "";
        ((TextView) findViewById(R.id.dining_title)).setText(getString(R.string.welcome_to_restaurant, name));
        ((TextView) findViewById(R.id.dining_message)).setText(R.string.dining_welcome_message);
        TextView action = (TextView) findViewById(R.id.dining_action);
        action.setText(R.string.find_my_table);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reservation of today, the tap only closes the screen.
                if (res != null) {
                    String email = UserDetailManager.get().getUser().getEmail();
                    startActivity(TableSearch.start(DiningWelcome.this, Reservation.createFromJsonResponseObject(res, email)));
                }
                finish();
            }
        });
        useDefaultDiningModeBackground();
    }
}
