package com.opentable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.opentable.R;
import com.opentable.utils.image.BlurredRestaurantImage;

/**
 * A screen's header (its toolbar and title over a picture, such as the restaurant's blurred photo)
 * with the screen's content, the layout's own children, below it.
 */
public class BlurredOverlappingContentLayout extends LinearLayout {

    private final AppBarLayout appBarLayout;
    private final BlurryBackground headerImage;
    private final Toolbar toolbar;
    private final TextView title;

    public BlurredOverlappingContentLayout(Context context) {
        this(context, null);
    }

    public BlurredOverlappingContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.blurred_overlapping_header, this, true);
        appBarLayout = findViewById(R.id.blurred_header_app_bar);
        headerImage = findViewById(R.id.blurred_header_image);
        toolbar = findViewById(R.id.blurred_header_toolbar);
        title = findViewById(R.id.blurred_header_title);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** Shows the restaurant's blurred photo once it is there, fetching it when needed. */
    public void setBlur(BlurredRestaurantImage image) {
        headerImage.setBlurredImage(image);
        if (image.getBlurred() == null) {
            image.downloadImage();
        }
    }

    public void setHeaderImage(int drawableRes) {
        headerImage.setBlurredImage(null);
        headerImage.setImageResource(drawableRes);
    }
}
