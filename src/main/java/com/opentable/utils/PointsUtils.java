package com.opentable.utils;

import android.content.res.Resources;

import com.opentable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dining points redemption tiers: how many points buy how much dining credit, per currency, read
 * from the array resource points_redemption_values ("currency:points:amount", lowest tier first).
 */
public final class PointsUtils {
    static final String DEFAULT_CURRENCY = "USD";

    private PointsUtils() {
    }

    /** One redemption tier: the points it takes and the credit they buy, in the currency. */
    public static final class Conversion {
        private final String currencyCode;
        private final int points;
        private final int amount;

        public Conversion(String currencyCode, int points, int amount) {
            this.currencyCode = currencyCode;
            this.points = points;
            this.amount = amount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public int getPoints() {
            return points;
        }

        public int getAmount() {
            return amount;
        }
    }

    /** The redemption tiers of each currency, keyed by its ISO 4217 code, in resource order. */
    public static Map<String, ArrayList<Conversion>> loadRedemptionValues(Resources resources) {
        Map<String, ArrayList<Conversion>> values = new HashMap<>();
        for (String entry : resources.getStringArray(R.array.points_redemption_values)) {
            String[] parts = entry.split(":");
            ArrayList<Conversion> tiers = values.get(parts[0]);
            if (tiers == null) {
                tiers = new ArrayList<>();
                values.put(parts[0], tiers);
            }
            tiers.add(new Conversion(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        return values;
    }

    /**
     * The tier at the index for the currency; a currency without tiers of its own uses the
     * default currency's.
     */
    public static Conversion getConversion(String currencyCode, int index, Map<String, ArrayList<Conversion>> values) {
        ArrayList<Conversion> tiers = values.get(currencyCode);
        if (tiers == null) {
            tiers = values.get(DEFAULT_CURRENCY);
        }
        return tiers.get(index);
    }
}
