/*
 * Keeps a row of tabs in step with a ViewPager. populateTabStrip builds one tab per adapter page,
 * and it is called again whenever the pager is set, its adapter changes, or the adapter's data
 * changes. Page scrolls feed the inner TabStrip's position and offset, which its onDraw uses to
 * slide the indicator between two tabs, while the scroll view follows the same tab. The client's
 * own page listener is called after the strip has been updated. setCustomTabView and
 * setDistributeEvenly are read only while tabs are built, so they take effect at the next
 * populateTabStrip.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs for a ViewPager: one tab per page titled by the pager's adapter, tapping a tab
 * shows its page, and a line under the selected tab follows the pages as they are swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int BORDER_HEIGHT_DP = 1;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    /**
     * Title colours default to white for the selected tab and white with partial alpha for the
     * others.
     */
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = 0xFFFFFFFF;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport's width when its tabs are narrower, which lets
        // evenly distributed tabs fill the whole width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Each tab is inflated from this layout; its title goes into the TextView of that id. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so at least one must be given.
        tabStrip.indicatorPaint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        tabStrip.dividerPaint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setBottomBorderColor(int color) {
        tabStrip.borderPaint.setColor(color);
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Colours of the titles: the other tabs' and the selected tab's. */
    public void setTabTextColors(int color, int selectedColor) {
        textColor = color;
        selectedTextColor = selectedColor;
        updateTabTextColors();
    }

    /** Told of the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the previous pager so its pages no longer move this strip. A null
            // pager leaves the current tabs in place.
            viewPager.removeOnPageChangeListener(internalListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(internalListener);
            pager.addOnAdapterChangeListener(adapterChangeListener);
            // Builds the tabs at once for the pager's present adapter.
            populateTabStrip();
        }
    }

    /** A new or changed adapter (pages added or removed) rebuilds the tabs. */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Runs when the observed adapter reports a data change, for example pages added or
            // removed.
            populateTabStrip();
        }
    };

    /**
     * The one adapter that adapterObserver is registered with, so switching adapters moves the
     * registration instead of stacking it.
     */
    private PagerAdapter observedAdapter;

    private final ViewPager.OnAdapterChangeListener adapterChangeListener =
            (pager, oldAdapter, newAdapter) -> populateTabStrip();

    private void observe(PagerAdapter adapter) {
        // Skipping an adapter that is already observed keeps each rebuild from registering the
        // observer a second time.
        if (observedAdapter != adapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(adapterObserver);
            }
            adapter.registerDataSetObserver(adapterObserver);
            observedAdapter = adapter;
        }
    }

    /** Rebuilds the tabs from the pager's adapter (its pages may have changed). */
    public void populateTabStrip() {
        // The old tabs are always removed, so with no pager or no adapter the strip is left empty.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        observe(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // The title may be null when the layout has no view with that id, and such a tab
                // gets neither a title nor a colour.
                title = tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                // Default tabs are plain centred TextViews with 12dp of padding on every side.
                int padding = (int) dp(12);
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            if (distributeEvenly) {
                // A zero width with weight 1 shares the strip's width equally among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                tab.setLayoutParams(params);
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            // The index is copied so that each click listener keeps its own page.
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab);
        }
        // Places the indicator fully on the current page, since the offset is 0.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
        updateTabTextColors();
    }

    private void updateTabTextColors() {
        // With no pager, the first tab counts as selected.
        int selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            TextView title = tabViewLayoutId != 0 ? tab.findViewById(tabViewTextViewId) : (TextView) tab;
            if (title != null) {
                title.setTextColor(i == selected ? selectedTextColor : textColor);
            }
            // The selected state lets a state-list background on the tab mark it as well.
            tab.setSelected(i == selected);
        }
    }

    private float dp(int value) {
        // Converts dp to pixels for the display, so 3dp at a density of 2.0 is 6px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left, and positionOffset is the fraction, from 0 up to
            // 1, scrolled toward the next page.
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Keeps the tab being left aligned with the left edge as the pages move: a tab at
                // left 200 and 100 wide, at offset 0.5, gives a scroll x of 250.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Rebuilds the tabs when their count no longer matches the adapter's page count.
            if (tabStrip.getChildCount() != (viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount())) {
                populateTabStrip();
            }
            tabStrip.onPageScrolled(position, 0f);
            updateTabTextColors();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The row of tabs, drawing the selected tab's line, the dividers and the bottom border. */
    private final class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        final Paint dividerPaint = new Paint();
        final Paint borderPaint = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is cleared, and onDraw draws all the lines.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(0xFFFFFFFF);
            dividerPaint.setColor(0x20000000);
            dividerPaint.setStrokeWidth(dp(1));
            borderPaint.setColor(0x20000000);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            // The border is drawn first so the indicator covers it. The tabs themselves are drawn
            // after onDraw, on top of all three kinds of line.
            canvas.drawRect(0, height - dp(BORDER_HEIGHT_DP), getWidth(), height, borderPaint);
            // Draws one divider at the right edge of each tab except the last, spanning the middle
            // half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, dividerPaint);
            }
            // getChildAt returns null for a position past the last tab, and then no indicator is
            // drawn.
            View selected = getChildAt(position);
            if (selected != null) {
                float left = selected.getLeft();
                float right = selected.getRight();
                View next = getChildAt(position + 1);
                // Blends both edges toward the next tab: left 0 and right 100, with the next tab
                // at 100 to 250 and an offset of 0.4, gives 40 to 160.
                if (offset > 0f && next != null) {
                    left = offset * next.getLeft() + (1f - offset) * left;
                    right = offset * next.getRight() + (1f - offset) * right;
                }
                canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, indicatorPaint);
            }
        }
    }
}
