/*
 * Shows a three-page intro screen for payments at most once unless the launching intent forces it,
 * using a preference flag read by shouldShow and written by setShown. onCreate either finishes at
 * once or builds a pager whose pages are views already in the activity's layout, links every
 * page's submit button to goToSetup, and counts drag callbacks on the last page so that pulling
 * past it closes the screen. The flag is set after the screen is built, and clearSharedPrefs
 * removes it so shouldShow reports true again. start builds the intent that carries the force
 * flag.
 */
package com.opentable.activities.payments.fre;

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
import com.viewpagerindicator.UnderlinePageIndicator;

public class PaymentsFRE extends Activity {

    /**
     * Preference key for the shown flag; an absent key reads as false, meaning the screen has not
     * been shown yet.
     */
    private static final String PREF_FRE_SHOWN = "pay_fre_shown";
    /**
     * Intent extra; true skips the shouldShow check so the screen appears even after it has been
     * shown.
     */
    public static final String FORCE_SHOW = "force-show";

    /**
     * Must match the three page views that instantiateItem looks up by id.
     */
    private static final int NUM_PAGES = 3;
    private static final int layoutId = R.layout.pay_fre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean forceShow = getIntent().getBooleanExtra(FORCE_SHOW, false);
        // finish() does not return from onCreate, so the else branch is what keeps the layout from
        // being built on a screen that is closing.
        if (!forceShow && !shouldShow()) {
            finish();
        }
        else {

            setContentView(layoutId);
            final ViewPager pager = (ViewPager) findViewById(R.id.pager);
            // With 3 pages the limit is 2, so all three pages stay attached while the user swipes.
            pager.setOffscreenPageLimit(NUM_PAGES - 1);
            pager.setAdapter(new PagerAdapter() {

                @Override
                public Object instantiateItem(ViewGroup collection, int position) {
                    View pageview;
                    switch (position) {
                        case 0:
                            pageview = findViewById(R.id.page_one);
                            break;
                        case 1:
                            pageview = findViewById(R.id.page_two);
                            break;
                        case 2:
                            pageview = findViewById(R.id.page_three);
                            break;
                        default:
                            pageview = null;
                    }

                    return pageview;
                }

                @Override
                public int getCount() {
                    return NUM_PAGES;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // Identity compare works because instantiateItem returns the page view itself
                    // as the page key.
                    return view == o;
                }
            });

            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentsFRE.this.goToSetup();
                }
            };

            // Each submit button is looked up inside its own page, so every page layout needs a
            // view with the submit id.
            pager.findViewById(R.id.page_one).findViewById(R.id.submit).setOnClickListener(onClick);
            pager.findViewById(R.id.page_two).findViewById(R.id.submit).setOnClickListener(onClick);
            pager.findViewById(R.id.page_three).findViewById(R.id.submit).setOnClickListener(onClick);

            UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
            pageIndicator.setViewPager(pager);

            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // 3 - 1 = 2, the index of the final page.
                final int lastPagePos = pager.getAdapter().getCount() - 1;
                private boolean dragging = false;
                private int overScrollCounter = 0;
                final int OVERSCROLL_BREAKING_POINT = 5;

                @Override
                public void onPageScrollStateChanged(int state) {
                    // True only during a finger drag, so settling after a fling is not counted
                    // toward closing the screen.
                    dragging = (state == ViewPager.SCROLL_STATE_DRAGGING);
                    // if idle, reset counter
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        overScrollCounter = 0;
                    }
                }

                @Override
                public void onPageScrolled(int position, float posOffset, int posOffsetPx) {
                    // dragging past the last page for long enough closes the screen
                    if (dragging && lastPagePos == position) {
                        // Example: while the user keeps dragging with position 2 reported, the
                        // fifth callback reaches the breaking point of 5 and finishes the
                        // activity; returning to idle first resets the count to 0.
                        overScrollCounter++;
                        if (overScrollCounter >= OVERSCROLL_BREAKING_POINT) PaymentsFRE.this.finish();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }
            });

            // Runs on forced shows too, so after any display shouldShow returns false.
            setShown(true);
        }
    }

    /**
     * Finishes this screen first so the back button does not return to it; CLEAR_TOP closes
     * activities above an existing wizard instance in the task.
     */
    private void goToSetup() {
        finish();
        startActivity(new Intent(this, SetupWizardPg1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static boolean shouldShow() {
        SharedPreferences sp = OpenTableApplication.getSharedPreferences();
        // True when the flag is absent or false.
        return sp.getBoolean(PREF_FRE_SHOWN, false) == false;
    }
    private static void setShown(boolean yesNo) {
        SharedPreferences sp = OpenTableApplication.getSharedPreferences();
        // commit writes synchronously, so the flag is stored before this method returns.
        sp.edit().putBoolean(PREF_FRE_SHOWN, yesNo).commit();
    }
    public static void clearSharedPrefs() {
        SharedPreferences sp = OpenTableApplication.getSharedPreferences();
        // After removal shouldShow reports true again, so the screen shows on the next unforced
        // launch.
        sp.edit().remove(PREF_FRE_SHOWN).commit();
    }
    public static Intent start(Context c, boolean forceShow) {
        // The boolean is read back in onCreate under FORCE_SHOW, defaulting to false when absent.
        return new Intent(c, PaymentsFRE.class).putExtra(FORCE_SHOW, forceShow);
    }

}
