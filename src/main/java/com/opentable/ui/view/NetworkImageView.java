package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.opentable.dataservices.DataService;

/**
 * Volley's network image view that can also be given the size to show its image at.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageDimensions(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            requestLayout();
        }
    }

    /** Loads the url through the app's shared image loader. */
    public void setImageUrl(String url) {
        setImageUrl(url, DataService.getInstance().getImageLoader());
    }
}
