package com.opentable.helpers;

import android.text.Html;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.utils.PointsUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Per-country settings of the market that DomainHelper was set up for.
 */
public class CountryHelper {
    private static final CountryHelper INSTANCE = new CountryHelper();

    public static CountryHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Addresses of the market's web pages.
     */
    public static class CountryProperties {
        public String getForgotPasswordUrl() {
            return webUrl("/account/forgot-password");
        }
    }

    private final CountryProperties countryProperties = new CountryProperties();

    public CountryProperties getCountryProperties() {
        return countryProperties;
    }

    public String getDefaultPhoneCountryCode() {
        return DomainHelper.getPhoneCountryId();
    }

    /**
     * @return the market's ISO country code, such as "US"
     */
    public String getCountryCode() {
        return DomainHelper.getPhoneCountryId();
    }

    public Locale getDefaultLocale() {
        DomainHelper.Domain domain = DomainHelper.getDomain();
        if (domain == DomainHelper.Domain.DOMAIN_UK) {
            return Locale.UK;
        } else if (domain == DomainHelper.Domain.DOMAIN_DE) {
            return Locale.GERMANY;
        } else if (domain == DomainHelper.Domain.DOMAIN_JP) {
            return Locale.JAPAN;
        }
        return Locale.US;
    }

    public boolean isJapanese() {
        return DomainHelper.isJapanese();
    }

    /** The thanks after a booking: by the diner's name when known (the family name in Japan). */
    public String getThanksString(com.opentable.models.User user) {
        String name = user == null ? null : isJapanese() ? user.getLastName() : user.getFirstName();
        return name == null || name.isEmpty()
                ? ResourceHelper.getString(R.string.reservation_thanks)
                : ResourceHelper.getString(R.string.reservation_thanks_name, name);
    }

    public boolean isGB() {
        return DomainHelper.isDomainUK();
    }

    public boolean isNA() {
        return DomainHelper.getDomain() == DomainHelper.Domain.DOMAIN_NA;
    }

    /**
     * @return whether diners earn dining points in this market
     */
    public boolean hasPoints() {
        return ResourceHelper.getBoolean(R.bool.country_has_points);
    }

    /**
     * @return whether this market has bonus-point (1000 point) tables
     */
    public boolean isPopEnabled() {
        return DomainHelper.is1000PtsEnabled();
    }

    public CharSequence getTermsAndConditionsWebLink(String buttonLabel) {
        return DomainHelper.getTermsAndConditionsWebLink(buttonLabel);
    }

    public CharSequence getTicketingTermsAndConditionsWebLink(String buttonLabel) {
        return Html.fromHtml(ResourceHelper.getString(R.string.ticketing_terms_and_conditions_web_link,
                ManifestHelper.getMetaDataString("HOST"), buttonLabel));
    }

    /**
     * @param googleLoginAvailable whether signing in with Google is offered beside the button
     */
    public CharSequence getTermsAndConditionsWebLoginLink(String buttonLabel, boolean googleLoginAvailable) {
        String label = googleLoginAvailable
                ? ResourceHelper.getString(R.string.terms_login_label_with_google, buttonLabel) : buttonLabel;
        return DomainHelper.getTermsAndConditionsWebLink(label);
    }

    public CharSequence getForgotPasswordWebLink() {
        return DomainHelper.getForgotPasswordWebLink();
    }

    public String getExperiencesUrl() {
        return webUrl("/experiences");
    }

    public String getRedeemUrl() {
        return webUrl("/redeem");
    }

    public String getHelpVisaDiningCollectionLink() {
        return webUrl("/help/visa-dining-collection");
    }

    /**
     * The text of the string resource with the Visa dining programme's links put in: %1$s its
     * page, %2$s its terms.
     */
    public CharSequence getFidelityVisaLinks(int stringRes) {
        return Html.fromHtml(ResourceHelper.getString(stringRes, webUrl("/visa-dining"), webUrl("/visa-dining/terms")));
    }

    /**
     * The market's points reward tiers: the points of each redemption tier of its currency,
     * lowest first.
     */
    public RewardPolicy getRewardPolicy() {
        String currencyCode = Currency.getInstance(getDefaultLocale()).getCurrencyCode();
        Map<String, ArrayList<PointsUtils.Conversion>> values =
                PointsUtils.loadRedemptionValues(OpenTableApplication.getContext().getResources());
        List<RewardPolicy.Tier> tiers = new ArrayList<>();
        for (int i = 0; i < values.get(values.containsKey(currencyCode) ? currencyCode : "USD").size(); i++) {
            tiers.add(new RewardPolicy.Tier(PointsUtils.getConversion(currencyCode, i, values).getPoints()));
        }
        return new RewardPolicy(tiers);
    }

    public static final class RewardPolicy {
        private final List<Tier> tiers;

        RewardPolicy(List<Tier> tiers) {
            this.tiers = tiers;
        }

        public List<Tier> getTiers() {
            return tiers;
        }

        public static final class Tier {
            private final int tierLevel;

            Tier(int tierLevel) {
                this.tierLevel = tierLevel;
            }

            /** The points that unlock the tier. */
            public int getTierLevel() {
                return tierLevel;
            }
        }
    }

    /**
     * The OpenTable marketing e-mail choice is shown in the markets that ask for it, to diners
     * who have no account yet (an account holder made the choice already).
     */
    public boolean shouldDisplayOpenTableMarketingEmailOptIn(boolean isRestRef, boolean hasGpid) {
        return DomainHelper.shouldDisplayEmailOptInMessage() && !hasGpid;
    }

    /**
     * Checked at first where the market opts in by default, except for a booking made from the
     * restaurant's own site.
     */
    public boolean getOpenTableMarketingEmailDefaultOptIn(boolean isRestRef, boolean hasGpid) {
        return DomainHelper.defaultEmailOptIn() && !isRestRef;
    }

    public boolean shouldDisplayRestaurantEmailOptIn(boolean isRestRef, boolean hasGpid) {
        return DomainHelper.shouldDisplayEmailOptInMessage();
    }

    /**
     * Checked at first where the market opts in by default, and for a booking made from the
     * restaurant's own site.
     */
    public boolean getRestaurantEmailDefaultOptIn(boolean isRestRef, boolean hasGpid) {
        return DomainHelper.defaultEmailOptIn() || isRestRef;
    }

    public boolean shouldDisplayReservationSmsOptIn(boolean isRestRef, boolean registered) {
        return ResourceHelper.getBoolean(R.bool.country_sms_opt_in_displayed);
    }

    public boolean getReservationSmsDefaultOptIn(boolean isRestRef, boolean registered) {
        return shouldDisplayReservationSmsOptIn(isRestRef, registered)
                && ResourceHelper.getBoolean(R.bool.country_sms_opt_in_default);
    }

    /**
     * A waitlist tells the diner by text message that the table is ready, so its choice starts
     * checked wherever it is shown.
     */
    public boolean getWaitlistSmsDefaultOptIn(boolean isRestRef, boolean registered) {
        return shouldDisplayReservationSmsOptIn(isRestRef, registered);
    }

    public String getOmnitureSuiteDev() {
        return domainString("omniture_suite_dev");
    }

    public String getOmnitureSuiteProd() {
        return domainString("omniture_suite_prod");
    }

    public String getOmnitureHostDev() {
        return domainString("omniture_host_dev");
    }

    public String getOmnitureHostProd() {
        return domainString("omniture_host_prod");
    }

    /**
     * @return the market's own value of the named string, or "" where it has none
     */
    private static String domainString(String name) {
        int id = DomainHelper.getResourceIdentifier(name, "string");
        return id != 0 ? ResourceHelper.getString(id) : "";
    }

    private static String webUrl(String path) {
        return (ManifestHelper.getMetadataBoolean("USE_HTTPS") ? "https://" : "http://") + ManifestHelper.getMetaDataString("HOST") + path;
    }
}
