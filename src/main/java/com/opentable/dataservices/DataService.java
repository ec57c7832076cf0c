package com.opentable.dataservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The data layer's shared objects: one Volley request queue, an image loader over it with an
 * in-memory bitmap cache, and the preferences that hold the anonymous OAuth token. Set up once
 * when the application starts.
 */
public class DataService {
    private static final String PREFS_NAME = "dataservices";
    private static final int IMAGE_CACHE_ENTRIES = 50;
    private static final DataService instance = new DataService();

    private Context context;
    private RequestQueue volleyRequestQueue;
    private ImageLoader imageLoader;

    public static DataService getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        volleyRequestQueue = Volley.newRequestQueue(this.context);
        final LruCache<String, Bitmap> bitmaps = new LruCache<>(IMAGE_CACHE_ENTRIES);
        imageLoader = new ImageLoader(volleyRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public RequestQueue getVolleyRequestQueue() {
        return volleyRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
