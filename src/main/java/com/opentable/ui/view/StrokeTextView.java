/*
 * Draws the text twice per frame, first as a white outline stroke and then filled in the view's
 * own colour on top, so each letter gets a white border; the outline width is a fixed dp size
 * turned into pixels.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose letters carry a white outline, so that a name stays readable over a map.
 */
public class StrokeTextView extends AppCompatTextView {
    private static final float STROKE_WIDTH_DP = 2f;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // The dp size is scaled by screen density, so on a 3.0-density screen the stroke is 2 ×
        // 3.0 = 6 px.
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        setTextColor(0xFFFFFFFF);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restoring the saved colour matters beyond the fill pass: without it, the next onDraw
        // would read white as the current colour and lose the real one.
        setTextColor(textColor);
        super.onDraw(canvas);
    }
}
