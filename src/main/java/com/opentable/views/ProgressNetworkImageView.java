package com.opentable.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.opentable.ui.view.ProgressUtilities;

/**
 * A network image that shows a spinning progress circle while its picture loads, and tells a
 * listener each time the picture shown changes.
 */
public class ProgressNetworkImageView extends NetworkImageView {

    /** Told each time the view's picture changes (loaded, default or error image). */
    public interface ImageListener {
        void onImageChanged(View v);
    }

    private ImageListener imageListener;
    private CircularProgressDrawable progress;
    private int defaultImageResId;

    public ProgressNetworkImageView(Context context) {
        this(context, null);
    }

    public ProgressNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        progress.setCallback(this);
    }

    /** CircularProgressDrawable.LARGE (0) or DEFAULT (1). */
    public void setProgressStyle(int style) {
        progress.setStyle(style);
        invalidate();
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        ProgressUtilities.setLoading(this, !TextUtils.isEmpty(url));
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Volley hands a null bitmap while the request is still in flight.
        if (bm != null) {
            ProgressUtilities.setLoading(this, false);
        }
        super.setImageBitmap(bm);
        notifyChanged();
    }

    @Override
    public void setImageResource(int resId) {
        // Volley shows the error image by resource: the load is over. The default image is
        // also shown by resource while the request is still in flight.
        if (resId != defaultImageResId) {
            ProgressUtilities.setLoading(this, false);
        }
        super.setImageResource(resId);
        notifyChanged();
    }

    /** The bitmap shown now, or null when no bitmap is shown. */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void notifyChanged() {
        if (imageListener != null) {
            imageListener.onImageChanged(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progress || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ProgressUtilities.isLoading(this)) {
            int size = Math.min(getWidth(), getHeight()) / 2;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            progress.setBounds(left, top, left + size, top + size);
            if (!progress.isRunning()) {
                progress.start();
            }
            progress.draw(canvas);
        } else if (progress.isRunning()) {
            progress.stop();
        }
    }
}
