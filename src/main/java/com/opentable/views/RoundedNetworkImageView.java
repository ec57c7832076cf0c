/*
 * Loads network images and shows each loaded bitmap as a circle. Only setImageBitmap is
 * overridden; the constructors pass straight to NetworkImageView.
 */
package com.opentable.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image shown as a circle (a diner's or a guest's photo).
 */
public class RoundedNetworkImageView extends NetworkImageView {

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap goes straight to the parent, which clears the picture while a request is
        // in flight.
        if (bitmap == null) {
            super.setImageBitmap(null);
        } else {
            // A real bitmap is wrapped in a CircleImage drawable and set in place of the plain
            // bitmap.
            setImageDrawable(new CircleImage(bitmap, 0));
        }
    }
}
