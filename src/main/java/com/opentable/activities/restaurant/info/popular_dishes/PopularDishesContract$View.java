/*
 * Declares the callbacks a presenter uses to drive the popular-dishes screen: header photos or
 * title, activity title, tag failure, the review list and progress visibility.
 */
package com.opentable.activities.restaurant.info.popular_dishes;

import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;

import java.util.ArrayList;

public interface PopularDishesContract$View {

    void setHeaderPhotos(ArrayList<Photo> photos, String tag);

    void setNoPhotosTitle(String title);

    void setActivityTitle(String title);

    void handleTagFailure();

    void setReviews(ArrayList<Review> reviews);

    void startProgress();

    void stopProgress();

}
