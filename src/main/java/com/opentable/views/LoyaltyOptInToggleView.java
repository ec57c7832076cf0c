/*
 * Shows a join switch and a points line for a diner not yet in the points programme. The layout is
 * inflated straight into this vertical LinearLayout, and the switch and text are found once in the
 * constructor. The screen then sets the points, listens for switch changes, and reads the choice
 * when the booking is made.
 */
package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.opentable.R;

/**
 * Offers a diner outside the points programme to join it with this booking, and the points the
 * booking would earn.
 */
public class LoyaltyOptInToggleView extends LinearLayout {

    private final SwitchCompat toggle;
    private final TextView pointsText;

    public LoyaltyOptInToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below find them; they must come after this line.
        LayoutInflater.from(context).inflate(R.layout.loyalty_opt_in_toggle, this, true);
        toggle = findViewById(R.id.loyalty_opt_in_toggle);
        pointsText = findViewById(R.id.loyalty_opt_in_text);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setPoints(int points) {
        // The points are formatted into the string resource, so its wording and number format come
        // from resources.
        pointsText.setText(getResources().getString(R.string.loyalty_opt_in_points, points));
    }

    /**
     * The switch holds one listener, so a new one replaces the last.
     */
    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(listener);
    }
}
