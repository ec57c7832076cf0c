/*
 * Shows a three-page introduction pager at most once, unless the caller forces it with an extra.
 * shouldShow reads a preference flag and, if it is unset, takes a resource boolean chosen by
 * install type; an install that is neither new nor an upgrade never shows it. After the pager is
 * set up, the flag is written so later launches finish at once. The user leaves through any page's
 * submit button, or by dragging past the last page long enough.
 */
package com.opentable.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.helpers.ResourceHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

public class FirstRunExperience extends Activity {

    /**
     * Preference key of the shown flag; clearSharedPrefs removes it.
     */
    private static final String PREF_FRE_SHOWN = "fre_shown_v1";
    private static final int FRE_VERSION = 1;
    public static final String FORCE_SHOW = "force-show";

    /**
     * Must match the three page ids handled in instantiateItem.
     */
    public static final int NUM_PAGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean forceShow = getIntent().getBooleanExtra(FORCE_SHOW, false);
        // A forced show bypasses the preference check entirely.
        if (forceShow || shouldShow()) {
            // Show this page. We're good to go
        } else {
            // Kill it
            finish();
            return;
        }

        setContentView(R.layout.fre);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page retained from any position, so the pager
        // never has to remove one.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return NUM_PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Returns page views already present in the layout rather than creating them, and
            // isViewFromObject matches because the view itself is the key object.
            @Override
            public Object instantiateItem(ViewGroup collection, int position) {
                View view;
                switch (position) {
                    case 0:
                        view = findViewById(R.id.page_one);
                        break;
                    case 1:
                        view = findViewById(R.id.page_two);
                        break;
                    case 2:
                        view = findViewById(R.id.page_three);
                        break;
                    // Unreachable while getCount returns 3.
                    default:
                        view = null;
                }
                return view;
            }

        });

        // One shared listener, so every submit button simply closes the intro.
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Set up buttons
        pager.findViewById(R.id.page_one).findViewById(R.id.submit).setOnClickListener(onClick);
        pager.findViewById(R.id.page_two).findViewById(R.id.submit).setOnClickListener(onClick);
        pager.findViewById(R.id.page_three).findViewById(R.id.submit).setOnClickListener(onClick);

        // Tie in the page indicator
        UnderlinePageIndicator indicator = ((UnderlinePageIndicator) findViewById(R.id.indicator));
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Index 2 with three pages.
            final int lastPagePos = pager.getAdapter().getCount() - 1;
            private boolean dragging = false;
            private int overScrollCounter = 0;
            final int OVERSCROLL_BREAKING_POINT = 5;

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // While the user drags on the last page, the position stays 2, so each scroll
                // callback adds one. The fifth callback within a single drag reaches the threshold
                // of 5 and finishes the activity.
                if (dragging && lastPagePos == position) {
                    overScrollCounter++;
                    if (overScrollCounter >= OVERSCROLL_BREAKING_POINT) {
                        // They obviously want out
                        finish();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Track dragging; reset the over-scroll count once the pager is idle
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;

                // Resetting on idle stops separate short drags from adding up to the threshold.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    overScrollCounter = 0;
                }
            }
        });

        // Mark this page as shown so we don't show it twice in the device lifespan
        setShown(true);
    }

    public static boolean shouldShow() {
        SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
        boolean alreadyShown = prefs.getBoolean(PREF_FRE_SHOWN, false);
        boolean show = false;
        // Already shown means false regardless of install type.
        if (!alreadyShown) {
            // Depending on the type of installation, the show policy comes from a boolean resource
            if (OpenTableApplication.getIsNewInstall()) {
                show = ResourceHelper.getBoolean(R.bool.fre_show_for_new_install);
            } else if (OpenTableApplication.isUpgrade()) {
                show = ResourceHelper.getBoolean(R.bool.fre_show_for_upgrade);
            }
        }
        return show;
    }

    private static void setShown(boolean yesNo) {
        SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
        // commit writes synchronously, so the flag is stored before the activity continues.
        prefs.edit().putBoolean(PREF_FRE_SHOWN, yesNo).commit();
    }

    public static void clearSharedPrefs() {
        SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
        // Removing the key makes shouldShow fall back to the install-type resources again.
        prefs.edit().remove(PREF_FRE_SHOWN).commit();
    }

    /**
     * Passing forceShow true shows the intro even when it was already shown.
     */
    public static Intent start(Context context, boolean forceShow) {
        return new Intent(context, FirstRunExperience.class).putExtra(FORCE_SHOW, forceShow);
    }

}
