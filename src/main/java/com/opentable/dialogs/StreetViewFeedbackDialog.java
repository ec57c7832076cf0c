/*
 * Asks the user for yes or no feedback about a restaurant and reports each step to the street-view
 * analytics adapter, keyed by the restaurant's id. onCreate sets the layout, wires the two buttons
 * and then records that the prompt was seen. Either button records its answer, shows a toast and
 * closes the dialog. Backing out records a null answer and shows no toast.
 */
package com.opentable.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.opentable.analytics.adapters.StreetViewOpenTableAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

public class StreetViewFeedbackDialog extends AlertDialog {

    /**
     * Must be non-null, because its id is read when the prompt is shown and again on every answer.
     */
    private RestaurantAvailability restaurantAvailability;
    private Context context;
    private StreetViewOpenTableAnalyticsAdapter analyticsAdapter;

    public StreetViewFeedbackDialog(Context context, RestaurantAvailability restaurantAvailability) {
        super(context);
        this.restaurantAvailability = restaurantAvailability;
        this.context = context;
        // Each dialog creates its own adapter instance.
        this.analyticsAdapter = new StreetViewOpenTableAnalyticsAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559057);
        // Wiring must follow setContentView, since findViewById finds nothing before the content
        // is set.
        initViews();
        trackPrompt();
    }

    public final void initViews() {
        findViewById(2131362848).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button reports true and the second reports false.
                handleFeedback(true);
                dismiss();
            }
        });
        findViewById(2131363193).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFeedback(false);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Null marks a dismissal with no answer, so the adapter can receive three outcomes: true,
        // false or null.
        handleFeedback(null);
    }

    public final void handleFeedback(Boolean feedback) {
        analyticsAdapter.tapFeedbackPrompt(feedback, restaurantAvailability.getId());
        // Only a real answer shows the long toast; a back press stays silent.
        if (feedback != null) {
            Toast.makeText(context, 2131887730, Toast.LENGTH_LONG).show();
        }
    }

    public final void trackPrompt() {
        analyticsAdapter.sawFeedbackPrompt(restaurantAvailability.getId());
    }
}
