/*
 * Lets a diner decide whether to spend a dining reward on this booking. It also shows where the
 * reward is sent and how to keep it for later. The layout is inflated into this vertical
 * LinearLayout, and the switch and the two instruction texts are found once in the constructor.
 * The screen fills the labels through the setters and reads the choice with useReward.
 */
package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.opentable.R;
import com.opentable.models.Restaurant;

/**
 * The dining reward a diner redeems with this booking: whether to use it here, where it is sent,
 * and how to keep it for another booking.
 */
public class LoyaltyRewardToggleView extends LinearLayout {

    private final SwitchCompat useToggle;
    private final TextView emailInstructions;
    private final TextView rebookInstructions;

    public LoyaltyRewardToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true must happen before the lookups below, or they would
        // find nothing.
        LayoutInflater.from(context).inflate(R.layout.loyalty_reward_toggle, this, true);
        useToggle = findViewById(R.id.loyalty_reward_use);
        emailInstructions = findViewById(R.id.loyalty_reward_email);
        rebookInstructions = findViewById(R.id.loyalty_reward_rebook);
    }

    /**
     * The switch is the only state; nothing else records the choice.
     */
    public boolean useReward() {
        return useToggle.isChecked();
    }

    /**
     * GONE also frees the line's space, and nothing here shows it again.
     */
    public void hideRebookInstructions() {
        rebookInstructions.setVisibility(View.GONE);
    }

    /**
     * The reward value goes to the resource as its first argument and the email as its second.
     */
    public void setEmailInstructions(String email, String rewardValue) {
        emailInstructions.setText(getResources().getString(R.string.loyalty_reward_email, rewardValue, email));
    }

    public void setUpForRestaurant(Restaurant restaurant) {
        // The switch's own label names the restaurant.
        useToggle.setText(getResources().getString(R.string.loyalty_reward_use, restaurant.getName()));
    }
}
