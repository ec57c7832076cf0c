/*
 * Shows a horizontal Gallery of square photo thumbnails. setData copies the photos into a list
 * owned by the view and tells the inner adapter to rebuild. The adapter reads that same list for
 * its count and items. For each row it asks the shared image loader for a photo URL sized to the
 * thumbnail dimension. Tap handling is left to the Gallery's own item click listener.
 */
package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.opentable.R;
import com.opentable.dataservices.DataService;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of square photo thumbnails; a tap on one is reported to the item click
 * listener with the thumbnail's view (its picture is the view's poster).
 */
public class ThumbnailGallery extends Gallery {

    /**
     * Holds a copy of the photos, so later changes to the caller's list do not reach the adapter.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final int thumbnailSize;

    public ThumbnailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pixel size is read once and used for every thumbnail's URL.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_gallery_size);
        setAdapter(new ThumbnailAdapter());
    }

    /**
     * A null list clears the gallery instead of failing.
     */
    public void setData(List<Photo> data) {
        photos.clear();
        if (data != null) {
            photos.addAll(data);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * An inner class, so it reads the gallery's photos list and thumbnail size directly.
     */
    private class ThumbnailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Photo getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a row is inflated only when none is offered.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.thumbnail_gallery_item, parent, false);
            ProgressNetworkImageView poster = view.findViewById(R.id.poster);
            // Setting the URL on a reused row replaces the old photo. The poster marks itself
            // loading for a non-empty URL, so it spins until the picture arrives.
            poster.setImageUrl(Photo.urlForSquareSize(getItem(position), thumbnailSize),
                    DataService.getInstance().getImageLoader());
            return view;
        }
    }
}
