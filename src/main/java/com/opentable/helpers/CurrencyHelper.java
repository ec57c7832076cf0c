package com.opentable.helpers;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Prices as text in their currency. formatCurrency takes an amount in whole units and shows cents
 * only when there are some; formatCurrencyWithCents takes minor units (cents) and always shows them.
 */
public final class CurrencyHelper {

    /** The price a ticket or offer carries when it has none. */
    public static final Float INVALID_PRICE = -1f;

    private static final float MINOR_UNITS = 100f;

    private CurrencyHelper() {
    }

    public static String formatCurrency(float amount, String currencyCode) {
        NumberFormat format = currencyFormat(currencyCode);
        int digits = amount == Math.rint(amount) ? 0 : 2;
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(amount);
    }

    public static String formatCurrencyWithCents(float minorUnits, String currencyCode) {
        NumberFormat format = currencyFormat(currencyCode);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(minorUnits / MINOR_UNITS);
    }

    public static String formatCurrencyWithCents(int minorUnits, String currencyCode) {
        return formatCurrencyWithCents((float) minorUnits, currencyCode);
    }

    /** A price band as its number of currency symbols, e.g. band 3 is "$$$". */
    public static String getCurrencySymbols(int band) {
        String symbol = Currency.getInstance(Locale.getDefault()).getSymbol();
        StringBuilder symbols = new StringBuilder();
        for (int i = 0; i < band; i++) {
            symbols.append(symbol);
        }
        return symbols.toString();
    }

    private static NumberFormat currencyFormat(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (!TextUtils.isEmpty(currencyCode)) {
            try {
                format.setCurrency(Currency.getInstance(currencyCode));
            } catch (IllegalArgumentException unknownCode) {
                // an unknown code keeps the locale's currency
            }
        }
        return format;
    }
}
