package com.opentable.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a radial gradient from a start color at the center to an end color at the
 * radius. The center is given as fractions of the bounds, the radius as a fraction of the width.
 */
public class RadialGradientDrawable extends Drawable {

    private final int startColor;
    private final int endColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radiusWidthPercent = 1f;

    public RadialGradientDrawable(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
        updateShader(getBounds());
    }

    public void setRadiusWidthPercent(float percent) {
        radiusWidthPercent = percent;
        updateShader(getBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader(bounds);
    }

    private void updateShader(Rect bounds) {
        float radius = Math.max(1f, bounds.width() * radiusWidthPercent);
        paint.setShader(new RadialGradient(bounds.left + bounds.width() * centerX, bounds.top + bounds.height() * centerY,
                radius, startColor, endColor, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
