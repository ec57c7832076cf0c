package com.opentable.event;

import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;

import java.util.List;

/**
 * Posted when the signed-in diner's saved restaurants were loaded or changed, or when that failed
 * (then error is set and favorites is null).
 */
public class UserFavoritesEvent {
    public enum ChangeType {
        LOAD,
        ADD,
        REMOVE,
        ADD_NOTIFICATION
    }

    private final ChangeType changeType;
    private final List<RestaurantAvailability> favorites;
    private final VolleyError error;

    public UserFavoritesEvent(ChangeType changeType, List<RestaurantAvailability> favorites, VolleyError error) {
        this.changeType = changeType;
        this.favorites = favorites;
        this.error = error;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public List<RestaurantAvailability> getFavorites() {
        return favorites;
    }

    public VolleyError getError() {
        return error;
    }
}
