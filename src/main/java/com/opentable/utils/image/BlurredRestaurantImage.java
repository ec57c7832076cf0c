package com.opentable.utils.image;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.opentable.dataservices.DataService;
import com.opentable.dataservices.mobilerest.api.RestaurantApi;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantRequest;
import com.opentable.di.AppComponentHolder;
import com.opentable.helpers.PhotoHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A restaurant's profile photo, blurred, as the backdrop of a screen about that restaurant. The
 * photo is the one the restaurant's profile names; observers hear when the blurred picture is there.
 */
public class BlurredRestaurantImage extends BlurredImage {

    private String photoUrl;

    public BlurredRestaurantImage(String restaurantId) {
        setId(restaurantId);
    }

    /** The restaurant's photo is already known (its profile is loaded): it is blurred as it is. */
    public BlurredRestaurantImage(String photoUrl, String restaurantId) {
        this(restaurantId);
        this.photoUrl = photoUrl;
    }

    /** Asks for the restaurant's profile, then loads and blurs its photo (a server path is read at the server). */
    public void downloadImage() {
        if (photoUrl != null) {
            load(photoUrl);
            return;
        }
        RestaurantApi api = AppComponentHolder.INSTANCE.getAppComponent().retrofit().create(RestaurantApi.class);
        api.getRestaurant(new RestaurantRequest(Integer.parseInt(getId()), null, 2, false, null, false, false, false, null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(restaurant -> load(PhotoHelper.getRestaurantThumbnailUrl(restaurant.getProfilePhoto(), Integer.parseInt(getId()))), error -> { });
    }

    private void load(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        DataService.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    setImmediate(isImmediate);
                    setBlurred(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
