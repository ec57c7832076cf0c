/*
 * Shows a BlurredImage's bitmap as a center-cropped backdrop and redraws it when the image
 * notifies its observers. The view observes only while it has an image and is attached to a
 * window. It removes its observer when the image is replaced or the view is detached.
 */
package com.opentable.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.opentable.utils.image.BlurredImage;

import java.util.Observer;

/**
 * The blurred backdrop behind a header: shows the blurred picture once it is there, and follows it
 * when it changes.
 */
public class BlurryBackground extends AppCompatImageView {

    private BlurredImage blurredImage;
    /**
     * post runs the redraw later on the view's UI thread, not inside the image's notifyObservers
     * call.
     */
    private final Observer observer = (o, arg) -> post(this::showBlurred);

    public BlurryBackground(Context context) {
        this(context, null);
    }

    public BlurryBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Stops observing the old image before switching, so the old image can no longer change this
     * view.
     */
    public void setBlurredImage(BlurredImage image) {
        if (blurredImage != null) {
            blurredImage.deleteObserver(observer);
        }
        blurredImage = image;
        if (image != null) {
            image.addObserver(observer);
        }
        // An image that is already blurred shows at once. Otherwise the view waits for the
        // observer.
        showBlurred();
    }

    private void showBlurred() {
        Bitmap blurred = blurredImage == null ? null : blurredImage.getBlurred();
        // A null bitmap keeps whatever the view already shows, such as a resource set after
        // setBlurredImage(null).
        if (blurred != null) {
            setImageBitmap(blurred);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blurredImage != null) {
            // Adding the observer again is harmless, because Observable does not add the same
            // observer twice.
            blurredImage.addObserver(observer);
        }
        showBlurred();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the observer on detach stops the image from keeping this view alive or updating
        // it while it is off screen.
        if (blurredImage != null) {
            blurredImage.deleteObserver(observer);
        }
        super.onDetachedFromWindow();
    }
}
