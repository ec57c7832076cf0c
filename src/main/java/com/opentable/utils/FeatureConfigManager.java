/*
 * Answers feature-flag questions for the app through one shared instance. Each named flag method
 * passes a server key and a boolean resource id to isEnabled, which prefers the server's
 * FeatureConfig when one is set and holds that key, and otherwise reads the shipped resource.
 * isFeatureEnabled instead falls back to the caller's default. Until setFeatureConfig is called
 * every named flag reads its shipped value, and later reads follow whatever config was set last.
 */
package com.opentable.utils;

import com.opentable.OpenTableApplication;
import com.opentable.R;

/**
 * The app's feature flags. Each flag ships with a value in the settings resource
 * (values/feature_config.xml); once the server's startup configuration has been handed in, a key
 * that it holds overrides the shipped value.
 */
public class FeatureConfigManager {
    /**
     * Created when the class loads; get always returns this one object, so a config set by one
     * caller is seen by all.
     */
    private static final FeatureConfigManager instance = new FeatureConfigManager();

    /**
     * Null until setFeatureConfig is called.
     */
    private FeatureConfig featureConfig;

    public static FeatureConfigManager get() {
        return instance;
    }

    /**
     * @return the server's feature settings, or null before the startup configuration came in
     */
    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    /**
     * Passing null sends every named flag back to its shipped resource value.
     */
    public void setFeatureConfig(FeatureConfig featureConfig) {
        this.featureConfig = featureConfig;
    }

    /**
     * Ignores the shipped resources: with no config, or a config lacking the key, the caller's
     * default comes back. A present value counts as enabled only if it is true, the number 1 or
     * the text "1"/"true", so a server value of 2 gives false.
     */
    public boolean isFeatureEnabled(String name, boolean defaultValue) {
        return featureConfig != null ? featureConfig.isFeatureEnabled(name, defaultValue) : defaultValue;
    }

    /**
     * shippedValue is the id of a boolean resource, read only when the server has no setting for
     * the key.
     */
    private boolean isEnabled(String key, int shippedValue) {
        // has is checked first because isFeatureEnabled alone cannot tell a missing key from an
        // explicit false; a key mapped to null counts as missing. With deposits=0 from the server
        // the answer is false even if the resource says true.
        if (featureConfig != null && featureConfig.has(key)) {
            // The false default is never used here, since the key is known to hold a value.
            return featureConfig.isFeatureEnabled(key, false);
        }
        // Read from the application context's resources on each call; nothing is cached.
        return OpenTableApplication.getContext().getResources().getBoolean(shippedValue);
    }

    /**
     * Keys are matched exactly, case included, because FeatureConfig looks them up in a HashMap.
     */
    public boolean isAccessRulesAuthEnabled() {
        return isEnabled("accessRulesAuth", R.bool.feature_access_rules_auth);
    }

    public boolean isAdminBookingEnabled() {
        return isEnabled("adminBooking", R.bool.feature_admin_booking);
    }

    public boolean isAvailabilityAlertsEnabled() {
        return isEnabled("availabilityAlerts", R.bool.feature_availability_alerts);
    }

    public boolean isChaseBookingCopyEnabled() {
        return isEnabled("chaseBookingCopy", R.bool.feature_chase_booking_copy);
    }

    public boolean isChaseSapphireReserveV2Enabled() {
        return isEnabled("chaseSapphireReserveV2", R.bool.feature_chase_sapphire_reserve_v2);
    }

    public boolean isChaseEventsSectionEnabled() {
        return isEnabled("chaseEventsSection", R.bool.feature_chase_events_section);
    }

    public boolean isChaseNewCardmemberSectionEnabled() {
        return isEnabled("chaseNewCardmemberSection", R.bool.feature_chase_new_cardmember_section);
    }

    public boolean isDepositsEnabled() {
        return isEnabled("deposits", R.bool.feature_deposits);
    }

    public boolean isDiningEnvironmentsEnabled() {
        return isEnabled("diningEnvironments", R.bool.feature_dining_environments);
    }

    public boolean isForceVisaPaginationTesting() {
        return isEnabled("forceVisaPaginationTesting", R.bool.feature_force_visa_pagination_testing);
    }

    public boolean isIconicRestaurantsEnabled() {
        return isEnabled("iconicRestaurants", R.bool.feature_iconic_restaurants);
    }

    public boolean isInviteFriendsEnabled() {
        return isEnabled("inviteFriends", R.bool.feature_invite_friends);
    }

    public boolean isLoyaltyRedemptionEnabled() {
        return isEnabled("loyaltyRedemption", R.bool.feature_loyalty_redemption);
    }

    public boolean isNewCreditCardCancellationEnabled() {
        return isEnabled("newCreditCardCancellation", R.bool.feature_new_credit_card_cancellation);
    }

    public boolean isNewRestaurantProfile() {
        return isEnabled("newRestaurantProfile", R.bool.feature_new_restaurant_profile);
    }

    public boolean isNewVotingExperienceEnabled() {
        return isEnabled("newVotingExperience", R.bool.feature_new_voting_experience);
    }

    public boolean isOnlineWaitListEnabled() {
        return isEnabled("onlineWaitList", R.bool.feature_online_wait_list);
    }

    public boolean isPasswordlessLoginEnabled() {
        return isEnabled("passwordlessLogin", R.bool.feature_passwordless_login);
    }

    public boolean isPaymentsFeatureEnabled() {
        return isEnabled("payments", R.bool.feature_payments);
    }

    public boolean isPhotoUploadOnReviewsEnabled() {
        return isEnabled("photoUploadOnReviews", R.bool.feature_photo_upload_on_reviews);
    }

    public boolean isPointDiscountEnabled() {
        return isEnabled("pointDiscount", R.bool.feature_point_discount);
    }

    public boolean isPopularDishesEnabled() {
        return isEnabled("popularDishes", R.bool.feature_popular_dishes);
    }

    public boolean isRestaurantCOVID19HelpEnabled() {
        return isEnabled("restaurantCOVID19Help", R.bool.feature_restaurant_covid19_help);
    }

    public boolean isReviewCounterEnabled() {
        return isEnabled("reviewCounter", R.bool.feature_review_counter);
    }

    public boolean isSMSOptInEnabled() {
        return isEnabled("smsOptIn", R.bool.feature_sms_opt_in);
    }

    public boolean isTableCategoriesEnabled() {
        return isEnabled("tableCategories", R.bool.feature_table_categories);
    }

    public boolean isTermsAndConditionsEnabled() {
        return isEnabled("termsAndConditions", R.bool.feature_terms_and_conditions);
    }

    public boolean isTicketingEnabled() {
        return isEnabled("ticketing", R.bool.feature_ticketing);
    }

    public boolean isUberOneBenefitEnabled() {
        return isEnabled("uberOneBenefit", R.bool.feature_uber_one_benefit);
    }

    /**
     * Read like the is-methods above: server key first, then the shipped resource.
     */
    public boolean shouldAllowOverrides() {
        return isEnabled("allowOverrides", R.bool.feature_allow_overrides);
    }

    public boolean showAllReservations() {
        return isEnabled("showAllReservations", R.bool.feature_show_all_reservations);
    }

    public boolean showContactPicker() {
        return isEnabled("showContactPicker", R.bool.feature_show_contact_picker);
    }

    public boolean showOfferOnDiningMode() {
        return isEnabled("showOfferOnDiningMode", R.bool.feature_show_offer_on_dining_mode);
    }

    public boolean supportRestaurantMessages() {
        return isEnabled("supportRestaurantMessages", R.bool.feature_support_restaurant_messages);
    }

    public boolean whitelistRecaptchaExperiment() {
        return isEnabled("whitelistRecaptchaExperiment", R.bool.feature_whitelist_recaptcha_experiment);
    }

    /**
     * As with every named flag, a server config that lacks this key leaves the shipped resource in
     * charge.
     */
    public boolean dormantAccountExperiment() {
        return isEnabled("dormantAccountExperiment", R.bool.feature_dormant_account_experiment);
    }
}
