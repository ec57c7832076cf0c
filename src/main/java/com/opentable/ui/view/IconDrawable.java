/*
 * Draws a single text glyph as a Drawable, built either directly from a string, size and colour or
 * by inflate from the root element of an xml resource. One Paint holds the size, colour, alpha and
 * colour filter, and each setter changes it and asks the host to redraw. At draw time the glyph's
 * tight pixel bounds are measured and placed inside the drawable's bounds by the gravity. The text
 * is then drawn so that those bounds land in that spot.
 */
package com.opentable.ui.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An icon drawn as a glyph of text. Each icon is an xml resource:
 * {@code <icon android:text="@string/icon_x" android:textSize="16sp" android:textColor="#000"/>}.
 */
public class IconDrawable extends Drawable {
    /** android:textSize, android:textColor, android:text: in ascending order, as obtainAttributes wants. */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final Rect drawArea = new Rect();
    private final String text;
    private int gravity = Gravity.CENTER;

    public IconDrawable(String text, float textSize, int color) {
        this.text = text;
        // Left alignment makes the x given to drawText the glyph's left origin, which draw relies
        // on when it offsets by textBounds.left.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    /**
     * Reads the icon from its xml resource.
     */
    public static IconDrawable inflate(Resources resources, int xmlId) {
        try (XmlResourceParser parser = resources.getXml(xmlId)) {
            int type;
            // Stops at the first start tag, which is the root element, or at the end of the
            // document when there is no element.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            TypedArray a = resources.obtainAttributes(attrs, ATTRS);
            // Defaults for missing attributes are 16sp turned into pixels for the display (32px at
            // a scale of 2.0), opaque black, and an empty glyph.
            float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, resources.getDisplayMetrics());
            float size = a.getDimension(0, defaultSize);
            int color = a.getColor(1, 0xFF000000);
            CharSequence glyph = a.getText(2);
            a.recycle();
            return new IconDrawable(glyph != null ? glyph.toString() : "", size, color);
        } catch (XmlPullParserException | IOException e) {
            // Parse and read failures come out as Resources.NotFoundException naming the resource
            // id in hex. The try closes the parser either way.
            throw new Resources.NotFoundException("icon " + Integer.toHexString(xmlId) + ": " + e.getMessage());
        }
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The width is never less than the text size, so a thin glyph still gets a square box:
        // size 48 with a glyph measuring 30 gives 48 by 48.
        return (int) Math.ceil(Math.max(paint.measureText(text), paint.getTextSize()));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are measured on each draw because setTextSize may have changed the glyph's
        // size.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Gravity.apply(gravity, textBounds.width(), textBounds.height(), getBounds(), drawArea);
        // getTextBounds is relative to the baseline origin, so its top is negative, and
        // subtracting it puts the glyph's top edge at drawArea.top. For example, a top of -12 with
        // an area top of 10 draws the baseline at 22.
        canvas.drawText(text, drawArea.left - textBounds.left, drawArea.top - textBounds.top, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Paint.setColor also sets the alpha, so a later setTextColor replaces the alpha set here.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the glyph covers only part of its bounds and the paint
        // may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
