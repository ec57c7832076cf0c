package com.opentable.helpers;

import java.util.Currency;
import java.util.Locale;

/**
 * Money shown in the device's currency.
 */
public final class CurrencyHelper {

	private CurrencyHelper() {
	}

	/** The currency symbol once per price band step: 3 gives "$$$" in the US. */
	public static String getCurrencySymbols(int count) {
		String symbol = Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count; i++) {
			out.append(symbol);
		}
		return out.toString();
	}
}
