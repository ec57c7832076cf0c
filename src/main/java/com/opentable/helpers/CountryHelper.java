package com.opentable.helpers;

/**
 * Per-country settings of the market that DomainHelper was set up for.
 */
public class CountryHelper {
    private static final CountryHelper INSTANCE = new CountryHelper();

    public static CountryHelper getInstance() {
        return INSTANCE;
    }

    public String getDefaultPhoneCountryCode() {
        return DomainHelper.getPhoneCountryId();
    }

    public boolean isJapanese() {
        return DomainHelper.isJapanese();
    }
}
