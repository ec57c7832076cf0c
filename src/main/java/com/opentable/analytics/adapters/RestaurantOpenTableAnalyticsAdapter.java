/*
 * Turns a diner's actions on a restaurant's profile into Mixpanel events through the shared
 * service. Most methods go through track, which adds at most one key and value, and all of those
 * end in send, which logs and swallows any exception. setMenuTabViewed has the same catch of its
 * own. setRestaurant keeps the latest view data and reports a view only when a date and time were
 * set. The photo viewer pairs startActivity with stopActivity so that the close event carries its
 * duration.
 */
package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.JSONObjectExtensionsKt;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.model.PriceBand;
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData;
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner;
import com.opentable.models.Restaurant;

import org.json.JSONObject;

import java.util.Date;

import timber.log.Timber;

/**
 * What a diner does on a restaurant's profile, sent to Mixpanel.
 */
public class RestaurantOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter implements RestaurantAnalytics {

    /** The menu tab was shown; type is the menu's mode (web link, list from the server, none). */
    public void setMenuTabViewed(Restaurant restaurant, String type) {
        // Caught here as in send, so a failure while reading the restaurant or sending is only
        // logged.
        try {
            JSONObject props = new JSONObject();
            // A null restaurant passes a null rid to safePut instead of failing on getId.
            JSONObjectExtensionsKt.safePut(props, "rid", restaurant == null ? null : restaurant.getId());
            JSONObjectExtensionsKt.safePut(props, "menuType", type);
            mixPanelAdapter.getService().track("Restaurant Menu Viewed", props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }

    // ---- the profile's shell: tabs, reviews, favourite, share, help footer, safety precautions ----

    public void setReviewsTabViewed(RestaurantAvailability restaurant) {
        // The reviews tab takes an availability model rather than a Restaurant, so its id comes
        // from RestaurantAvailability.
        track("Restaurant Reviews Viewed", "rid", restaurant == null ? null : restaurant.getId());
    }

    public void trackReviewsScrolled() {
        // Events with no property pass a null key, which makes track send an empty object.
        track("Restaurant Reviews Scrolled", null, null);
    }

    public void trackReviewSorted(String sortBy) {
        track("Restaurant Reviews Sorted", "sortBy", sortBy);
    }

    public void trackReviewVote(boolean helpful) {
        track("Restaurant Review Voted", "helpful", helpful);
    }

    public void trackNewReviewSearch(String action, int rid) {
        // The short form passes a null keyword and a null sort to the full form.
        trackNewReviewSearch(action, rid, null, null);
    }

    /** A step of reading or searching the reviews: the keyword searched and the sort in force. */
    public void trackNewReviewSearch(String action, int rid, String keyword, String sortBy) {
        // Built here and handed to send directly, because track can add only one key.
        JSONObject props = new JSONObject();
        JSONObjectExtensionsKt.safePut(props, "action", action);
        JSONObjectExtensionsKt.safePut(props, "rid", rid);
        JSONObjectExtensionsKt.safePut(props, "keyword", keyword);
        JSONObjectExtensionsKt.safePut(props, "sortBy", sortBy);
        send("Restaurant Review Search", props);
    }

    public void trackSavedRestaurant() {
        track("Restaurant Saved", null, null);
    }

    public void shareRestaurant(int rid) {
        track("Restaurant Shared", "rid", rid);
    }

    public void trackRestaurantHelpImpression() {
        track("Restaurant Help Viewed", null, null);
    }

    public void trackRestaurantHelp(String action) {
        track("Restaurant Help", "action", action);
    }

    public void trackSafetyPrecautions(String action) {
        track("Restaurant Safety Precautions", "action", action);
    }

    // ---- the profile tab: the restaurant viewed, availability, waitlist, delivery, takeout ----

    private RestaurantViewAnalyticsData lastView;

    /** The restaurant the profile shows; its views are reported with it. */
    public void setRestaurant(Restaurant restaurant) {
        // Wraps the restaurant in new view data with no date and time, so this only replaces
        // lastView and sends nothing.
        setRestaurant(new RestaurantViewAnalyticsData().setRestaurant(restaurant));
    }

    /** A view of the restaurant's profile, with what the diner searched for and what it showed. */
    public void setRestaurant(RestaurantViewAnalyticsData data) {
        // lastView is replaced on every call, whether or not an event is sent.
        lastView = data;
        // dateTime stays null until setDateTime is called, because it is a boxed Long. A view
        // built without a time is kept but not reported, while setDateTime(0) is reported because
        // 0 is not null.
        if (data.dateTime != null) {
            send("Restaurant Viewed", data.toJson());
        }
    }

    public void restaurantDtpChanged(Date dateTime, int partySize) {
        JSONObject props = new JSONObject();
        // Sent as epoch milliseconds, or null when no date is given; partySize is sent as given, 0
        // included.
        JSONObjectExtensionsKt.safePut(props, "dateTime", dateTime == null ? null : dateTime.getTime());
        JSONObjectExtensionsKt.safePut(props, "partySize", partySize);
        send("Restaurant Search Changed", props);
    }

    public void tapShowNextAvailable(int rid) {
        track("Restaurant Next Available Tapped", "rid", rid);
    }

    public void trackRestpfPushedIntoFutureAvailability() {
        track("Restaurant Next Available Viewed", null, null);
    }

    public void trackRestpfBackedOutOfFutureAvailability() {
        track("Restaurant Next Available Closed", null, null);
    }

    public void trackTappedBackwardMonthOnVFACalendar() {
        // Both month arrows share one event name and differ only in the direction value.
        track("Restaurant Next Available Month", "direction", "backward");
    }

    public void trackTappedForwardMonthOnVFACalendar() {
        track("Restaurant Next Available Month", "direction", "forward");
    }

    public void trackPersonalizationFeedbackVote(boolean liked) {
        track("Restaurant Feedback Vote", "liked", liked);
    }

    public void trackDeliveryPartnerClicked(DeliveryPartner partner) {
        // A null partner passes a null name to safePut.
        track("Restaurant Delivery Partner Tapped", "partner", partner == null ? null : partner.getName());
    }

    public void trackDirectOnlineOrder(String partner) {
        track("Restaurant Direct Order Tapped", "partner", partner);
    }

    public void trackDirectOnlineOrderLaunched(String partner) {
        track("Restaurant Direct Order Launched", "partner", partner);
    }

    public void trackTapTakeoutMenuItem(String origin) {
        track("Takeout Menu Item Tapped", "origin", origin);
    }

    public void trackClickStartTakeoutOrder() {
        track("Takeout Order Started", null, null);
    }

    public void callClicked() {
        track("Restaurant Call Tapped", null, null);
    }

    public void webClicked() {
        track("Restaurant Website Tapped", null, null);
    }

    public void callClickedForTakeout() {
        // Three call taps share one event name. The reason key tells takeout calls and order calls
        // apart, and a plain call has no reason.
        track("Restaurant Call Tapped", "reason", "takeout");
    }

    public void callClickToOrder() {
        track("Restaurant Call Tapped", "reason", "order");
    }

    // ---- the older full-screen photo viewer (ViewPhoto) ----

    /** The viewer came on screen: the time until it leaves goes with its closing event. */
    public void startActivity() {
        // The timer is keyed by event name, so it must match the name stopActivity sends exactly,
        // or no duration is attached.
        mixPanelAdapter.getService().timeEvent("Restaurant Photo Closed");
    }

    public void setPhotoViewed() {
        track("Restaurant Photo Viewed", null, null);
    }

    public void stopActivity() {
        // Sends the event whose timer startActivity started.
        track("Restaurant Photo Closed", null, null);
    }

    /** What a view of a restaurant's profile is reported with. */
    public static class RestaurantViewAnalyticsData {
        /**
         * Fields start at Java defaults (null references, zero numbers, false flags), and toJson
         * sends each of them even if it was never set.
         */
        private Restaurant restaurant;
        /**
         * Boxed so that an unset time stays null, which setRestaurant(data) checks before
         * reporting a view.
         */
        private Long dateTime;
        private int partySize;
        private int searchIndex;
        private int searchPage;
        private boolean hasTimes;
        private boolean hasMenu;
        private int reviewCount;
        private DiningRewardData diningRewardData;
        private PriceBand priceBand;
        private boolean hasPopularDishes;
        private boolean hasTags;
        private boolean hasPhotos;
        private boolean isFavorite;

        /**
         * Each setter returns this, so a view can be built in one chained expression.
         */
        public RestaurantViewAnalyticsData setRestaurant(Restaurant restaurant) {
            this.restaurant = restaurant;
            return this;
        }

        /**
         * Takes a primitive long, so once this is called dateTime can no longer be null.
         */
        public RestaurantViewAnalyticsData setDateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public RestaurantViewAnalyticsData setPartySize(int partySize) {
            this.partySize = partySize;
            return this;
        }

        public RestaurantViewAnalyticsData setSearchIndex(int searchIndex) {
            this.searchIndex = searchIndex;
            return this;
        }

        public RestaurantViewAnalyticsData setSearchPage(int searchPage) {
            this.searchPage = searchPage;
            return this;
        }

        public RestaurantViewAnalyticsData setHasTimes(boolean hasTimes) {
            this.hasTimes = hasTimes;
            return this;
        }

        public RestaurantViewAnalyticsData setHasMenu(boolean hasMenu) {
            this.hasMenu = hasMenu;
            return this;
        }

        public RestaurantViewAnalyticsData setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
            return this;
        }

        public RestaurantViewAnalyticsData setDiningRewardData(DiningRewardData diningRewardData) {
            this.diningRewardData = diningRewardData;
            return this;
        }

        public RestaurantViewAnalyticsData setPriceBand(PriceBand priceBand) {
            this.priceBand = priceBand;
            return this;
        }

        public RestaurantViewAnalyticsData setHasPopularDishes(boolean hasPopularDishes) {
            this.hasPopularDishes = hasPopularDishes;
            return this;
        }

        public RestaurantViewAnalyticsData setHasTags(boolean hasTags) {
            this.hasTags = hasTags;
            return this;
        }

        public RestaurantViewAnalyticsData setHasPhotos(boolean hasPhotos) {
            this.hasPhotos = hasPhotos;
            return this;
        }

        public RestaurantViewAnalyticsData setIsFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
            return this;
        }

        /**
         * toJson is package-private, so other adapters in this package, such as the waitlist one,
         * read the data through it.
         */
        public Restaurant getRestaurant() {
            return restaurant;
        }

        /**
         * Every field becomes a key. priceBand is sent by its id, and dining rewards only as
         * whether data is present: a restaurant with rewards data sends diningRewards true.
         */
        JSONObject toJson() {
            JSONObject props = new JSONObject();
            JSONObjectExtensionsKt.safePut(props, "rid", restaurant == null ? null : restaurant.getId());
            JSONObjectExtensionsKt.safePut(props, "dateTime", dateTime);
            JSONObjectExtensionsKt.safePut(props, "partySize", partySize);
            JSONObjectExtensionsKt.safePut(props, "searchIndex", searchIndex);
            JSONObjectExtensionsKt.safePut(props, "searchPage", searchPage);
            JSONObjectExtensionsKt.safePut(props, "hasTimes", hasTimes);
            JSONObjectExtensionsKt.safePut(props, "hasMenu", hasMenu);
            JSONObjectExtensionsKt.safePut(props, "reviewCount", reviewCount);
            JSONObjectExtensionsKt.safePut(props, "priceBand", priceBand == null ? null : priceBand.getId());
            JSONObjectExtensionsKt.safePut(props, "hasPopularDishes", hasPopularDishes);
            JSONObjectExtensionsKt.safePut(props, "hasTags", hasTags);
            JSONObjectExtensionsKt.safePut(props, "hasPhotos", hasPhotos);
            JSONObjectExtensionsKt.safePut(props, "isFavorite", isFavorite);
            JSONObjectExtensionsKt.safePut(props, "diningRewards", diningRewardData != null);
            return props;
        }
    }

    /** Sends what is queued now (the profile screen calls it when it closes). */
    public void flushAdapter() {
        mixPanelAdapter.getService().flush();
    }

    /**
     * With a null key no property is added, so the value is ignored and an empty object is sent.
     */
    private void track(String event, String key, Object value) {
        JSONObject props = new JSONObject();
        if (key != null) {
            JSONObjectExtensionsKt.safePut(props, key, value);
        }
        send(event, props);
    }

    /**
     * Every event built in this class except the menu view leaves through here, so this is where
     * their failures are caught.
     */
    private void send(String event, JSONObject props) {
        try {
            mixPanelAdapter.getService().track(event, props);
        } catch (Exception e) {
            // Analytics failures never interrupt the screen.
            Timber.e(e);
        }
    }
}
