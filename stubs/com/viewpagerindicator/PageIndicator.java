/*
 * Stand-in for the ViewPagerIndicator library (not served by a registry as a jar): the members the
 * app calls. An indicator follows a ViewPager and passes its page changes on.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
