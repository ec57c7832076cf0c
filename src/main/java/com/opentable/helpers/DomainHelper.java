package com.opentable.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateFormat;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.models.User;

import java.util.Locale;

/**
 * Static holder for the build's market settings: host names, the domain and the suffix used to
 * pick domain-specific resources. Every getter reads state set by initialize(), so initialize()
 * must run before any of them.
 */
public class DomainHelper {
    public static enum DistanceUnits {

        MI, KM;

        public float toMiles(float v) {
            // One mile is 1.60934 km, so 10 km gives about 6.21 miles. A value already in miles is
            // returned unchanged.
            return this == MI ? v : v / 1.60934f;
        }

        public float toKm(float v) {
            return this == KM ? v : v * 1.60934f;
        }

        /**
         * Gives "mi" or "km", the lower-case constant name.
         */
        public String abbrev() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    public static enum Domain {
        DOMAIN_NA,
        DOMAIN_DE,
        DOMAIN_UK,
        DOMAIN_JP
    }

    /**
     * Stays null until initialize() finds a known DOMAIN value. With a null domain, isDomainJP and
     * isDomainNA throw, and the == checks return false.
     */
    private static Domain domain;
    private static String paymentsHost;
    /**
     * Appended as "_" + suffix to every name looked up by getResourceIdentifier, so it selects
     * which domain's resource set is read.
     */
    private static String resDomainSuffix;
    private static String secureHost;
    private static String webServiceHost;
    private static String host;
    private static String mobileHost;
    private static String mobileApiHost;
    private static String promoRewardProvider;

    /**
     * Initialize DomainHelper from the manifest metadata
     */
    public static void initialize() {
        host = ManifestHelper.getMetaDataString("HOST");
        mobileHost = ManifestHelper.getMetaDataString("MOBILE_HOST");
        secureHost = ManifestHelper.getMetaDataString("SECURE_HOST");
        mobileApiHost = ManifestHelper.getMetaDataString("MOBILE_API_HOST");
        promoRewardProvider = ManifestHelper.getMetaDataString("PROMO_REWARD_PROVIDER");
        paymentsHost = ManifestHelper.getMetaDataString("PAYMENTS_HOST");

        // An unrecognised value matches no branch, which leaves domain and resDomainSuffix unset.
        String domainProperty = ManifestHelper.getMetaDataString("DOMAIN");

        // A missing DOMAIN entry makes equals fail here, unless getMetaDataString returns a
        // non-null value for absent keys.
        if (domainProperty.equals("DOMAIN_NA")) {
            resDomainSuffix = "com.opentable";
            domain = Domain.DOMAIN_NA;
        } else if (domainProperty.equals("DOMAIN_DE")) {
            resDomainSuffix = "de.opentable";
            domain = Domain.DOMAIN_DE;
        } else if (domainProperty.equals("DOMAIN_UK")) {
            resDomainSuffix = "com.toptable";
            domain = Domain.DOMAIN_UK;
        } else if (domainProperty.equals("DOMAIN_JP")) {
            resDomainSuffix = "jp.opentable";
            domain = Domain.DOMAIN_JP;
        }

        // The scheme is added to the raw host values, so each of these fields gets its prefix once
        // per call. Calling initialize() again rereads the manifest first, so the prefix does not
        // stack.
        boolean useHttps = ManifestHelper.getMetadataBoolean("USE_HTTPS");

        if (useHttps) {
            // The web service URL is built from secureHost in both branches. Only the resource
            // format differs between https and http.
            webServiceHost = ResourceHelper.getString(R.string.format_url_webservice, secureHost);
            mobileApiHost = "https://" + mobileApiHost;
            paymentsHost = "https://" + paymentsHost;
        } else {
            webServiceHost = ResourceHelper.getString(R.string.format_url_webservice_insecure, secureHost);
            mobileApiHost = "http://" + mobileApiHost;
            paymentsHost = "http://" + paymentsHost;
        }
    }

    /**
     * Determines if this is the German domain
     *
     * @return True if this is the German domain, false otherwise
     */
    public static boolean isDomainDE() {
        return domain == Domain.DOMAIN_DE;
    }

    public static boolean isDomainJP() {
        return domain.equals(Domain.DOMAIN_JP);
    }

    public static boolean isDomainNA() {
        return domain.equals(Domain.DOMAIN_NA);
    }

    public static boolean isJapanese() {
        // Requires both the Japanese domain and a device language whose display name matches
        // Japanese. Comparing display names ties this to the current default locale's wording.
        return (isDomainJP() && Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage()));
    }

    public static boolean isDomainUK() {
        return domain == Domain.DOMAIN_UK;
    }

    public static boolean domainUsesMilesForDistance() {
        // Only NA and UK use miles. DE, JP and an unset domain fall back to kilometres.
        return domain == Domain.DOMAIN_NA || domain == Domain.DOMAIN_UK;
    }

    public static Domain getDomain() {
        return domain;
    }

    public static DistanceUnits getDistanceUnits() {
        return domainUsesMilesForDistance() ? DistanceUnits.MI : DistanceUnits.KM;
    }

    /**
     * Retrieves webservice URL
     *
     * @return The webservice URL
     */
    public static String getWebserviceUrl() {
        return webServiceHost;
    }

    /**
     * Get restaurant image URL
     *
     * @param restaurantId The restaurant ID
     * @return The URL of the restaurant image
     */
    public static String getImageUrl(int restaurantId) {
        return ResourceHelper.getString(R.string.format_url_restaurant_image, host, restaurantId);
    }

    /**
     * Get restaurant menu URL
     *
     * @param restaurantId The restaurant ID
     * @return The URL of the restaurant menu
     */
    public static String getMenuUrl(int restaurantId) {
        return ResourceHelper.getString(R.string.format_url_restaurant_menu, mobileHost, restaurantId);
    }

    /**
     * Get restaurant profile URL
     *
     * @param restaurantId The restaurant ID
     * @return The URL of the restaurant profile
     */
    public static String getRestaurantProfileUrl(int restaurantId) {
        return ResourceHelper.getString(R.string.format_restaurant_profile, host, restaurantId);
    }

    /**
     * Get user agreement URL
     *
     * @return The URL for the user agreement page
     */
    public static String getUserAgreementUrl() {
        return ResourceHelper.getString(R.string.format_url_agreement, secureHost);
    }

    /**
     * Get Facebook permissions URL
     *
     * @return The URL for modifying Facebook permissions
     */
    public static String getFacebookPermissionsUrl() {
        return ResourceHelper.getString(R.string.format_url_facebook_permissions, host);
    }

    /**
     * Get URL for the terms of use agreement
     *
     * @return The URL for the terms of use page
     */
    public static String getTermsOfUseLink() {
        return ResourceHelper.getString(R.string.terms_of_use_link, host);
    }

    /**
     * Get URL for the privacy policy
     *
     * @return The URL for the privacy policy page
     */
    public static String getPrivacyPolicyLink() {
        return ResourceHelper.getString(R.string.privacy_policy_link, host);
    }

    /**
     * Get the terms and conditions web page link
     *
     * @param buttonLabel The label of the button
     * @return The HTML representation of the terms and conditions web link
     */
    public static CharSequence getTermsAndConditionsWebLink(String buttonLabel) {
        return Html.fromHtml(ResourceHelper.getString(R.string.terms_and_conditions_web_link, host, buttonLabel));
    }

    /**
     * Get the terms and conditions
     *
     * @return The HTML representation of the payment terms and conditions
     */
    public static CharSequence getPaySetupTermsAndConditions() {
        return Html.fromHtml(ResourceHelper.getString(R.string.pay_pg1_privacy_tos, host));
    }

    /**
     * Get the forgot password page web link
     *
     * @return The HTML representation of the forgot password web link
     */
    public static CharSequence getForgotPasswordWebLink() {
        return Html.fromHtml(ResourceHelper.getString(R.string.forgot_password_web_link, secureHost));
    }

    /**
     * Get the promo dining rewards web link
     *
     * @return The HTML representation of the promo dining rewards web link
     */
    public static CharSequence getPromoDiningRewardsWebLink() {
        return Html.fromHtml(ResourceHelper.getString(R.string.promo_diningrewards_web_link, host));
    }

    /**
     * Format a latitude or longitude value
     *
     * @param coord The coordinate to format
     * @return The formatted coordinate
     */
    public static String formatCoordinate(double coord) {
        // On DE, a German locale is used, so 1.5 prints as "1,500000". Every other domain prints
        // "1.500000".
        return String.format(isDomainDE() ? Locale.GERMANY : Locale.US, "%f", coord);
    }

    /**
     * Retrieves the date format query for the domain's current locale
     *
     * @return The date format query string
     */
    public static String getDateFormatQuery() {
        // Returns null when the current domain has no such resource. Callers must allow for that,
        // unlike the date-to-minutes lookup below, which has a shared default.
        int id = getResourceIdentifier("format_date_query", "string");
        return id != 0 ? ResourceHelper.getString(id) : null;
    }

    /**
     * Retrieves the date to minutes format for the domain's current locale
     *
     * @return The date to minutes format string
     */
    public static String getDateFormatToMinutes() {
        int id = getResourceIdentifier("format_date_to_minutes", "string");
        return id != 0 ? ResourceHelper.getString(id) : ResourceHelper.getString(R.string.format_date_to_minutes);
    }

    /**
     * Indicates if the domain's current locale uses the 24 hour format
     *
     * @return True if the domain's current locale uses the 24 hour format, false otherwise
     */
    public static boolean use24HourFormat() {
        int id = getResourceIdentifier("uses_24_hour_format", "bool");
        // Either the domain resource or the device's own 24-hour setting is enough to turn on
        // 24-hour time.
        return (id != 0 ? ResourceHelper.getBoolean(id) : false) || DateFormat.is24HourFormat(OpenTableApplication.getContext());
    }

    public static String getOmnitureSuiteId() {
        // Picks the "_dev" or "_prod" name by the DEBUG constant, then the domain suffix is added.
        // An example is "omniture_suite_dev_com.opentable".
        int id = getResourceIdentifier(("omniture_suite_" + (Constants.DEBUG ? "dev" : "prod")), "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static String getOmnitureTrackingServer() {
        int id = getResourceIdentifier("omniture_host_" + (Constants.DEBUG ? "dev" : "prod"), "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    /**
     * Indicates if Facebook is enabled for the domain's current locale
     *
     * @return True if Facebook is enabled, false otherwise
     */
    public static boolean isFacebookEnabled() {
        int id = getResourceIdentifier("facebook_enabled", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    /**
     * Indicates if GooglePlus is enabled for the domain's current locale
     *
     * @return True if GooglePlus is enabled, false otherwise
     */
    public static boolean isGooglePlusEnabled() {
        int id = getResourceIdentifier("google_plus_enabled", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static boolean areRestaurantMenusEnabled() {
        int id = getResourceIdentifier("rest_menus_enabled", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static String getPartnerId() {
        int id = getResourceIdentifier("partner_id", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static String getOauthSecret() {
        int id = getResourceIdentifier("oauth_secret", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static String getOauthKey() {
        int id = getResourceIdentifier("oauth_key", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static String getCityStatePostalCodeFormat() {
        int id = getResourceIdentifier("format_city_state_postal_code", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static boolean isStreetAddressLast() {
        int id = getResourceIdentifier("street_address_last", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static String getMobileRestHost() {
        return mobileApiHost;
    }

    public static boolean is1000PtsEnabled() {
        int id = getResourceIdentifier("dining_rewards_supports_1000pts", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static String getPromoMessagePointsToRedeem() {
        return String.format(ResourceHelper.getString(R.string.promoMessageLine5),
                promoRewardProvider, getPromoRewardType());
    }

    public static String getPromoMessageRewardPointSummary() {
        return String.format(ResourceHelper.getString(R.string.promoMessageLine1),
                promoRewardProvider, getPromoRewardType(), getPromoWhereRedeem());
    }

    public static String getPhoneCountryId() {
        int id = getResourceIdentifier("phone_country_id", "string");
        // "US" is the fallback when the domain defines no country id.
        return id != 0 ? ResourceHelper.getString(id) : "US";
    }

    /**
     * Looks up a resource named iden + "_" + suffix, such as "facebook_enabled_de.opentable".
     * Android returns 0 when no such resource exists, and every caller checks for 0 before
     * reading.
     */
    static int getResourceIdentifier(String iden, String type) {
        Context ctx = OpenTableApplication.getContext();
        Resources res = ctx.getResources();
        return res.getIdentifier(iden + "_" + resDomainSuffix, type, ctx.getPackageName());
    }

    private static String getPromoRewardType() {
        return isDomainDE() ? ResourceHelper.getString(R.string.gift_card) : ResourceHelper.getString(R.string.dining_cheque);
    }

    private static String getPromoWhereRedeem() {
        // On DE the where-to-redeem part is empty, but it still fills a slot in promoMessageLine1.
        return isDomainDE() ? "" : ResourceHelper.getString(R.string.promo_where_redeem);
    }

    public static boolean shouldDisplayEmailOptInMessage() {
        int id = getResourceIdentifier("display_email_opt_in_message", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static boolean defaultEmailOptIn() {
        int id = getResourceIdentifier("default_email_opt_in_checked", "bool");
        return id != 0 ? ResourceHelper.getBoolean(id) : false;
    }

    public static String getReservationLabel() {
        int id = getResourceIdentifier("reservation_label", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    public static String getCurrencySymbol() {
        int id = getResourceIdentifier("currency_symbol", "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    /**
     * Repeats the currency symbol once per price-band level, so "3" with "$" gives "$$$". A
     * non-numeric, zero or negative band leaves price at 0 or below, and a single symbol is
     * returned.
     */
    public static String getCurrencySymbols(String priceBand) {
        String symbol = getCurrencySymbol();
        int price = 0;
        try {
            price = Integer.parseInt(priceBand);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        if(price > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < price; i++) {
                builder.append(symbol);
            }
            symbol = builder.toString();
        }
        return symbol;
    }

    public static String getPaymentsHost() { return paymentsHost; }

    public static String getThanksString(User user) {
        boolean formal = isMessagingFormal();
        // Formal messaging addresses the user by full name, otherwise by first name. The user must
        // not be null.
        return String.format(ResourceHelper.getString(R.string.confirmation_thanks_msg),
                formal ? user.getFullName() : user.getFirstName());
    }

    private static boolean isMessagingFormal() {
        return ResourceHelper.getBoolean(R.bool.use_formal_messaging);
    }

    public static boolean hasOffers() {
        // Offers exist only on the UK domain.
        return isDomainUK();
    }

    public static String getCountryDialPrefix() {
        return ResourceHelper.getString(R.string.country_dial_prefix);
    }
}
