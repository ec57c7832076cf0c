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

    private static UserFavorites instance;

    private List<RestaurantAvailability> favorites = new ArrayList<>();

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

    /** One load or change of the list; the server answers with the whole list. */
    private class FavoritesProvider extends AuthenticatedProviderBase<List<RestaurantAvailability>> {
        private final int method;
        private final int restaurantId;

        FavoritesProvider(int method, int restaurantId, ChangeType changeType) {
            super(null, list -> {
                favorites = list;
                EventBus.getDefault().post(new UserFavoritesEvent(changeType, list, null));
            }, error -> EventBus.getDefault().post(new UserFavoritesEvent(changeType, null, error)));
            this.method = method;
            this.restaurantId = restaurantId;
        }

        @Override
        public void fetch() {
            String url = restaurantId < 0 ? String.format(FAVORITES_URL_FORMAT, getHost())
                    : String.format(java.util.Locale.US, FAVORITE_URL_FORMAT, getHost(), restaurantId);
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
