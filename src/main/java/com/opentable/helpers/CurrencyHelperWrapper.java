/*
 * Instance methods that pass each amount and currency code unchanged to CurrencyHelper's static
 * formatters.
 */
package com.opentable.helpers;

/**
 * CurrencyHelper as an object that presenters are handed.
 */
public class CurrencyHelperWrapper {

    public String formatCurrency(float amount, String currencyCode) {
        return CurrencyHelper.formatCurrency(amount, currencyCode);
    }

    /**
     * No scaling of minor units happens here; any such handling is left to CurrencyHelper.
     */
    public String formatCurrencyWithCents(float minorUnits, String currencyCode) {
        return CurrencyHelper.formatCurrencyWithCents(minorUnits, currencyCode);
    }
}
