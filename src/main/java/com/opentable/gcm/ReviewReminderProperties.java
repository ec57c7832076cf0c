package com.opentable.gcm;

/**
 * The payload of a review-reminder push: the reservation to review and its restaurant, read by
 * Gson from the message's properties.
 */
public class ReviewReminderProperties {
    private String rid;
    private String resoId;
    private String confNumber;
    private String restaurantName;

    public String getRid() {
        return rid;
    }

    public String getResoId() {
        return resoId;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getRestaurantName() {
        return restaurantName;
    }
}
