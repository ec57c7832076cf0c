package com.opentable.utils;

/**
 * The markets that the rewards programme names, by their ISO 3166-1 alpha-2 code, the form in
 * which a diner's country id and the device locale's country come.
 */
public enum CountryISO3166Code {
    US("US"),
    UK("GB"),
    CA("CA"),
    AU("AU"),
    DE("DE"),
    IE("IE"),
    MX("MX");

    private final String countryCode;

    CountryISO3166Code(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** The key of the market in per-country tables: its country code. */
    public String getKey() {
        return countryCode;
    }
}
