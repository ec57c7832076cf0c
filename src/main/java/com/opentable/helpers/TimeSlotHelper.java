/*
 * Shows or hides a time-slot badge that counts offers, where a party-size promotion counts as one
 * extra offer.
 */
package com.opentable.helpers;

import android.view.View;
import android.widget.TextView;

import com.opentable.R;

public class TimeSlotHelper {
    public static void setTimeSlotBadgeSymbol(boolean hasPartySizePromo, int offerCount, TextView timeslotOfferCountView) {
        // With a promo and 2 offers the sum is 3, shown as "3". With a promo and 0 offers the sum
        // is 1, but the single-offer symbol and style are used instead. With no promo and 0 offers
        // the badge is hidden.
        int offerSum = offerCount + (hasPartySizePromo ? 1 : 0);
        if (offerSum > 0) {
            CharSequence offerText = (offerCount == 0) ? ResourceHelper.getString(R.string.timeslot_one_offer_symbol) : Integer.toString(offerSum);
            timeslotOfferCountView.setText(offerText);
            int textStyle = (offerCount == 0) ? R.style.timeslot_one_offer_badge_appearance : R.style.timeslot_offer_badge_appearance;
            timeslotOfferCountView.setTextAppearance(timeslotOfferCountView.getContext(), textStyle);
            timeslotOfferCountView.setVisibility(View.VISIBLE);
        } else {
            timeslotOfferCountView.setVisibility(View.GONE);
        }
    }
}
