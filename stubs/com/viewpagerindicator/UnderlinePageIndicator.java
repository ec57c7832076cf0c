/*
 * Stand-in for the ViewPagerIndicator library's UnderlinePageIndicator: a bar under the current page
 * of a ViewPager, in the accent colour; page changes are passed on to the listener set on it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UnderlinePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int page;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The underline colour is fixed here and the XML attributes are not read for it, unlike
        // the library, which takes its selected colour from the view's attributes.
        paint.setColor(0xFF247F9E);
    }

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        // The pager's adapter is not checked here, unlike the library, which throws when the
        // ViewPager has none.
        pager.addOnPageChangeListener(this);
        page = pager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count > 0) {
            float width = getWidth() / (float) count;
            float left = (page + offset) * width;
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        page = position;
        offset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        page = position;
        offset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
