/*
 * Full-screen photo of one restaurant, passed as a parcelable intent extra. onCreate shows the
 * restaurant's name and asks an image cache to load the full image for the restaurant's id into
 * the image view. An analytics adapter brackets onStart and onStop and records a photo view on
 * every start, and onDestroy stops the cache's thread.
 */
package com.opentable.activities.restaurant.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.models.Restaurant;
import com.opentable.utils.http.HTTPImageCache;

public class ViewPhoto extends Activity {

    private ImageView imageView;
    private TextView nameView;
    private Restaurant restaurant;
    private HTTPImageCache HTTPImageCache;
    private RestaurantOpenTableAnalyticsAdapter analytics;

    public static final Intent start(Context context, Restaurant restaurant) {
        // The extra key "restaurant" must match the one read in onCreate.
        return new Intent(context, ViewPhoto.class).putExtra("restaurant", restaurant);
    }

    @Override
    protected void onStart() {
        super.onStart();

        analytics.startActivity();
        // Runs on every onStart, so coming back to this screen records another view.
        analytics.setPhotoViewed();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        analytics.stopActivity();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestFeature before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_photo);

        // The rest of onCreate dereferences this, so the intent must carry a restaurant.
        restaurant = (Restaurant) getIntent().getParcelableExtra("restaurant");

        imageView = (ImageView) this.findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);

        nameView.setText(restaurant.getName());
        
        // Tags the view with the restaurant id as an Integer, the same id used for the load below.
        imageView.setTag(Integer.valueOf(restaurant.getId()));

        HTTPImageCache = new HTTPImageCache(this);
        HTTPImageCache.displayFull(imageView, restaurant.getId(), null);
        
        // onCreate always runs before onStart, so analytics is set by the time onStart uses it.
        analytics = new RestaurantOpenTableAnalyticsAdapter();
    }

    @Override
    protected void onDestroy() {
        // Stops the cache's thread before the activity is torn down.
        HTTPImageCache.stopThread();

        super.onDestroy();
    }
}
