/*
 * Asks the favorites service for a user's favorite restaurants and tells a listener whether one
 * restaurant ID is among them. getIsFavorite builds a success callback and an error callback,
 * gives both to a FavoritesProvider keyed by the email, and starts the request. On success, each
 * returned ID is compared with the requested one, ignoring case, and onFavorite gets the result; a
 * request error calls onFavoriteError instead.
 */
package com.opentable.helpers;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.FavoritesResult;
import com.opentable.dataservices.mobilerest.model.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.provider.FavoritesProvider;

import java.util.ArrayList;

public class FavoriteHelper {

    private Activity activity = null;
    private FavoriteListener listener = null;

    public interface FavoriteListener {
        public void onFavorite(boolean isFavorite);
        public void onFavoriteError();
    }

    public FavoriteHelper(Activity act, FavoriteListener list) {
        this.activity = act;
        this.listener = list;
    }

    /*
     * Find out if the given ID is currently a favorite.
     */

    public void getIsFavorite(String aEmail, int aId) {

        // The returned favorites carry string IDs, so the int is converted once here; it is final
        // so the callback can read it.
        final String sId = String.valueOf(aId);

        Response.Listener<FavoritesResult> listenerOnSuccess = new Response.Listener<FavoritesResult>() {

            @Override
            public void onResponse(FavoritesResult favoritesResult) {

                // Stays false for an empty list or when no ID matches, so onFavorite(false) is
                // reported then.
                boolean isFav = false;

                ArrayList<RestaurantAvailability> allRestaurants = favoritesResult.getFavorites();

                for (RestaurantAvailability fav : allRestaurants) {
                    if (fav.getId().equalsIgnoreCase(sId)) {
                        // That's a match, so just break out
                        isFav = true;
                        break;
                    }
                }

                listener.onFavorite(isFav);

            }

        };

        Response.ErrorListener listenerOnError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                listener.onFavoriteError();
            }
        };

        // Nothing is requested until execute runs.
        FavoritesProvider fp = new FavoritesProvider(activity, listenerOnSuccess, listenerOnError, aEmail);
        fp.execute();
    }

}
