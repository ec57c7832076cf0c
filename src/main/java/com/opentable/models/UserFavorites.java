package com.opentable.models;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.provider.AuthenticatedProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;
import com.opentable.event.UserFavoritesEvent;
import com.opentable.event.UserFavoritesEvent.ChangeType;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The signed-in diner's saved restaurants, kept on the server. Each load or change posts a
 * UserFavoritesEvent with the list as the server then holds it.
 */
public class UserFavorites {
    private static final String FAVORITES_URL_FORMAT = "%s/api/v1/user/favorites";
    private static final String FAVORITE_URL_FORMAT = "%s/api/v1/user/favorites/%d";
    private static final String LISTING_NOTIFICATION_URL_FORMAT = "%s/api/v1/user/listingnotifications/%d";

    private static UserFavorites instance;

    private List<RestaurantAvailability> favorites = new ArrayList<>();
    private final java.util.Set<Integer> listingNotifications = new java.util.HashSet<>();

    public static synchronized UserFavorites getInstance() {
        if (instance == null) {
            instance = new UserFavorites();
        }
        return instance;
    }

    /** The list as last loaded or changed. */
    public List<RestaurantAvailability> getFavorites() {
        return favorites;
    }

    public void loadFavorites() {
        new FavoritesProvider(Request.Method.GET, -1, ChangeType.LOAD).execute();
    }

    public void addFavorite(RestaurantAvailability restaurant) {
        if (restaurant != null) {
            new FavoritesProvider(Request.Method.PUT, restaurant.getId(), ChangeType.ADD).execute();
        }
    }

    public void deleteFavorite(RestaurantAvailability restaurant) {
        if (restaurant != null) {
            new FavoritesProvider(Request.Method.DELETE, restaurant.getId(), ChangeType.REMOVE).execute();
        }
    }

    /** Whether diners can ask to be told when a listed restaurant takes reservations. */
    public boolean isListingNotificationEnabled() {
        return com.opentable.utils.FeatureConfigManager.get().isFeatureEnabled("listing_notifications", true);
    }

    /** True once the diner asked to be told when this restaurant takes reservations. */
    public boolean hasListingNotification(int restaurantId) {
        return listingNotifications.contains(restaurantId);
    }

    /** Asks to be told (by email) when the restaurant takes reservations; answers with the favorites. */
    public void addListingNotification(RestaurantAvailability restaurant) {
        if (restaurant != null) {
            new FavoritesProvider(Request.Method.PUT, restaurant.getId(), ChangeType.ADD_NOTIFICATION).execute();
        }
    }

    public boolean isFavorite(List<RestaurantAvailability> favorites, int restaurantId) {
        if (favorites != null) {
            for (RestaurantAvailability favorite : favorites) {
                if (favorite.getId() == restaurantId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A change of one restaurant's saved state, handed on to the screens that show that restaurant. */
    public static class FavoritesRequest {
    }

    /** One load or change of the list; the server answers with the whole list. */
    private class FavoritesProvider extends AuthenticatedProviderBase<List<RestaurantAvailability>> {
        private final int method;
        private final int restaurantId;
        private final ChangeType changeType;

        FavoritesProvider(int method, int restaurantId, ChangeType changeType) {
            super(null, list -> {
                if (changeType == ChangeType.ADD_NOTIFICATION) {
                    listingNotifications.add(restaurantId);
                } else {
                    favorites = list;
                }
                EventBus.getDefault().post(new UserFavoritesEvent(changeType, list, null));
            }, error -> EventBus.getDefault().post(new UserFavoritesEvent(changeType, null, error)));
            this.method = method;
            this.restaurantId = restaurantId;
            this.changeType = changeType;
        }

        @Override
        public void fetch() {
            String url = restaurantId < 0 ? String.format(FAVORITES_URL_FORMAT, getHost())
                    : String.format(java.util.Locale.US, changeType == ChangeType.ADD_NOTIFICATION
                    ? LISTING_NOTIFICATION_URL_FORMAT : FAVORITE_URL_FORMAT, getHost(), restaurantId);
            MobileRestRequest<List<RestaurantAvailability>> request = new MobileRestRequest<>(method, url, null,
                    getSuccessListener(), getErrorListener(), getHeaderParams(),
                    new TypeToken<List<RestaurantAvailability>>() {
                    });
            request.setTag(getRequestTag());
            volleyRequestQueue.add(request);
        }

        @Override
        protected Object getRequestTag() {
            return "user_favorites";
        }
    }
}
