/*
 * Builds and animates the collapsing header of a restaurant profile screen. inflateViews binds the
 * child views and registers a CollapsingTabBarAnimator on the AppBarLayout. setRestaurantHeader
 * fills the header from a RestaurantAvailability, and wireUpTabStrip connects the tab strip to a
 * ViewPager. As the app bar scrolls, the animator turns each vertical offset into a 0 to 1
 * fraction, blends tab, scrim and content colors from it, and notifies waiting
 * CollapsingHeaderListeners when the header reaches either end. collapseHeader reads the last
 * offset the animator saw and either finishes at once or starts a collapse animation and waits for
 * that notification.
 */
package com.opentable.activities.restaurant.info;

import android.animation.ArgbEvaluator;
import android.content.res.Resources;
import android.database.Observable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.opentable.OpenTableApplication;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.helpers.ResourceHelper;
import com.opentable.ui.view.SlidingTabLayout;
import com.opentable.utils.image.BlurredRestaurantImage;
import com.opentable.viewmapper.SearchResultViewMapper;
import com.opentable.views.BlurryBackground;
import com.stripe.android.R;

import java.util.ArrayList;
import java.util.Iterator;

public class RestaurantHeaderFragment extends Fragment implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private BlurryBackground blurryBackground;
    private CollapsingToolbarLayout collapsingToolbar;
    private CollapsingTabBarAnimator collapsingToolbarAnimator;
    private View content;
    private View detailsView;
    private View scrim;
    private SlidingTabLayout slidingTabLayout;
    private String title;

    /**
     * When a listener is registered through collapseHeader, returning true from either method
     * removes it after that notification, and returning false keeps it for later transitions.
     */
    public interface CollapsingHeaderListener {
        boolean onCollapsed();

        boolean onExpanded();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates the layout against the container without attaching it, so the returned view is
        // the layout root.
        View inflate = layoutInflater.inflate(2131558974, viewGroup, false);
        // Binds every view field and the offset listener before the view is handed back, since all
        // other methods depend on those fields.
        inflateViews(inflate);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the reference watcher obtained from the application,
        // after the superclass has done its own teardown.
        OpenTableApplication.getRefWatcher(getActivity()).watch(this);
    }

    public final void inflateViews(View view) {
        this.detailsView = view.findViewById(R.id.header_container);
        view.findViewById(R.id.photos_view_faux).setOnClickListener(this);
        this.blurryBackground = (BlurryBackground) view.findViewById(R.id.blurry_background);
        this.collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        this.appBarLayout = appBarLayout;
        int color = getResources().getColor(2131100015);
        // The tab strip uses -1 as its expanded color and this resource color as its collapsed
        // color. The animator blends between the two and swaps them for the selection indicator.
        CollapsingTabBarAnimator collapsingTabBarAnimator = new CollapsingTabBarAnimator(-1, color);
        this.collapsingToolbarAnimator = collapsingTabBarAnimator;
        // This registration is what feeds the animator offsets. Without it, verticalOffset stays
        // 0, the fraction stays 1, and collapseHeader would always start a collapse and wait for a
        // notification.
        appBarLayout.addOnOffsetChangedListener(collapsingTabBarAnimator);
        this.slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_strip);
        this.slidingTabLayout.setCustomTabView(2131559081, 16908308);
        Resources resources = getResources();
        this.slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(2131100015));
        this.slidingTabLayout.setDividerColors(resources.getColor(2131100459));
        this.slidingTabLayout.setBottomBorderColor(resources.getColor(2131100458));
        this.slidingTabLayout.setDistributeEvenly(true);
        this.scrim = view.findViewById(R.id.collapsing_toolbar_scrim);
        this.content = view.findViewById(R.id.content);
    }

    public void setRestaurantHeader(RestaurantAvailability restaurantAvailability) {
        this.blurryBackground.setBlurredImage(new BlurredRestaurantImage(restaurantAvailability.getProfilePhoto(), String.valueOf(restaurantAvailability.getId())));
        SearchResultViewMapper searchResultViewMapper = new SearchResultViewMapper(getActivity());
        // The search-result mapper fills the header in header mode with its own price band colors.
        // The name is hidden here because setTitle shows it as the toolbar title.
        searchResultViewMapper.setInHeader(true);
        searchResultViewMapper.setPriceBandColors(ResourceHelper.getColor(2131100013), ResourceHelper.getColor(2131100488));
        searchResultViewMapper.setShowName(false);
        // configureView works on getView(), so this method must only be called after onCreateView
        // has returned a view.
        searchResultViewMapper.configureView(getView(), restaurantAvailability, false, false);
        // 0 is View.VISIBLE. The details container is revealed here, after the data has been
        // mapped into it.
        this.detailsView.setVisibility(0);
        this.detailsView.setContentDescription(restaurantAvailability.getName());
        setTitle(restaurantAvailability.getName());
    }

    public void wireUpTabStrip(ViewPager viewPager, ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener) {
        this.slidingTabLayout.setViewPager(viewPager);
        this.slidingTabLayout.setOnPageChangeListener(simpleOnPageChangeListener);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
        // The toolbar title is only replaced when it is unset or its text differs, so repeated
        // calls with the same name leave it alone. The field is updated either way.
        if (this.collapsingToolbar.getTitle() == null || !this.collapsingToolbar.getTitle().toString().equals(title)) {
            this.collapsingToolbar.setTitle(title);
        }
    }

    public void collapseHeader(final CollapsingHeaderListener collapsingHeaderListener) {
        // Uses the offset stored by the last onOffsetChanged call. Any fraction above 0 means the
        // header is not fully collapsed, so the listener is registered and the app bar animates
        // shut. onCollapsed then arrives once the animator sees the fraction reach 0.
        // android.database.Observable rejects registering the same listener twice, so calling
        // again with a listener that is still waiting throws.
        if (headerCollapsedPercent(this.appBarLayout, this.collapsingToolbarAnimator.getVerticalOffset()) > 0.0f) {
            this.collapsingToolbarAnimator.registerObserver(collapsingHeaderListener);
            this.appBarLayout.setExpanded(false, true);
            return;
        }
        // The header is already collapsed, so the callback runs at once, its return value is
        // ignored and nothing is registered.
        collapsingHeaderListener.onCollapsed();
    }

    // 1 when fully expanded, 0 when fully collapsed
    public final float headerCollapsedPercent(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float f = totalScrollRange;
        // verticalOffset runs from 0 down to minus the total scroll range. For example, a range of
        // 200 and an offset of -50 give (-50 + 200) / 200 = 0.75.
        return (verticalOffset + f) / f;
    }

    /**
     * Turns app bar offsets into tab strip, scrim and content styling and remembers the last
     * offset for collapseHeader. It also acts as the Observable holding listeners that wait for
     * the header to finish collapsing or expanding.
     */
    public class CollapsingTabBarAnimator extends Observable<CollapsingHeaderListener> implements AppBarLayout.OnOffsetChangedListener {
        public int collapsedColor;
        public int expandedColor;
        /**
         * Holds the fraction from the previous callback, so notifications fire only on a
         * transition into 0 or 1. It starts at 0, so a first callback at 0 notifies nobody, while
         * a first callback at 1 reports expansion.
         */
        private float lastPercent;
        private int verticalOffset;
        public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        /**
         * DecelerateInterpolator with factor 2 maps x to 1 - (1 - x)^4, so colors and scrim change
         * fastest near the collapsed end. For example, a fraction of 0.5 becomes 0.9375.
         */
        public final Interpolator interpolator = new DecelerateInterpolator(2.0f);
        /**
         * AccelerateInterpolator maps x to x squared, so content alpha changes fastest near the
         * expanded end. For example, a fraction of 0.5 gives alpha 0.25.
         */
        public final Interpolator contentInterpolator = new AccelerateInterpolator();

        public CollapsingTabBarAnimator(int expandedColor, int collapsedColor) {
            this.expandedColor = expandedColor;
            this.collapsedColor = collapsedColor;
        }

        @Override // com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Stored first, so collapseHeader can read the latest position at any time.
            this.verticalOffset = verticalOffset;
            float headerCollapsedPercent = RestaurantHeaderFragment.this.headerCollapsedPercent(appBarLayout, verticalOffset);
            // Only the lower bound is clamped; fractions above 1 pass through unchanged.
            if (headerCollapsedPercent < 0.0f) {
                headerCollapsedPercent = 0.0f;
            }
            float interpolation = this.interpolator.getInterpolation(headerCollapsedPercent);
            // ArgbEvaluator returns the start color at 0 and the end color at 1. So the tab
            // background is collapsedColor when collapsed and expandedColor when expanded, while
            // the indicator color on the next line runs the opposite way.
            int intValue = ((Integer) this.argbEvaluator.evaluate(interpolation, Integer.valueOf(this.collapsedColor), Integer.valueOf(this.expandedColor))).intValue();
            int intValue2 = ((Integer) this.argbEvaluator.evaluate(interpolation, Integer.valueOf(this.expandedColor), Integer.valueOf(this.collapsedColor))).intValue();
            // Tab text blends between two fixed colors, and setColorAlpha then forces its alpha to
            // 0.7 of 255, whatever alpha the blend produced.
            int color = setColorAlpha(0.7f, ((Integer) this.argbEvaluator.evaluate(interpolation, -1, -1291845632)).intValue());
            RestaurantHeaderFragment.this.slidingTabLayout.setBackgroundColor(intValue);
            RestaurantHeaderFragment.this.slidingTabLayout.setSelectedIndicatorColors(intValue2);
            RestaurantHeaderFragment.this.slidingTabLayout.setTabTextColors(color, intValue2);
            // The decelerated fraction is inverted, so the scrim is opaque when collapsed and
            // transparent when expanded.
            RestaurantHeaderFragment.this.scrim.setAlpha(1.0f - interpolation);
            RestaurantHeaderFragment.this.content.setAlpha(this.contentInterpolator.getInterpolation(headerCollapsedPercent));
            float previousPercent = this.lastPercent;
            // Notifications fire only when the fraction lands exactly on 0 or 1 from a different
            // value. A scroll that stops short of either end notifies nobody, and repeated
            // callbacks at the same end fire once.
            if (previousPercent != 0.0f && headerCollapsedPercent == 0.0f) {
                notifyListeners(true);
            } else if (previousPercent != 1.0f && headerCollapsedPercent == 1.0f) {
                notifyListeners(false);
            }
            // Saved last, so the next callback can compare against it to detect a transition.
            this.lastPercent = headerCollapsedPercent;
        }

        // Listeners returning true are removed after being notified
        public final void notifyListeners(boolean collapsed) {
            // Listeners to drop are gathered first and unregistered after the loop, because
            // removing from mObservers while iterating over it would throw
            // ConcurrentModificationException. The list is allocated only when something needs
            // removing.
            ArrayList arrayList = null;
            for (CollapsingHeaderListener collapsingHeaderListener : mObservers) {
                if (collapsed) {
                    if (collapsingHeaderListener.onCollapsed()) {
                        if (arrayList == null) {
                            arrayList = new ArrayList(1);
                        }
                        arrayList.add(collapsingHeaderListener);
                    }
                } else if (collapsingHeaderListener.onExpanded()) {
                    if (arrayList == null) {
                        arrayList = new ArrayList(1);
                    }
                    arrayList.add(collapsingHeaderListener);
                }
            }
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    unregisterObserver((CollapsingHeaderListener) it.next());
                }
            }
        }

        /**
         * The last offset delivered by the app bar, or 0 until the first callback.
         */
        public int getVerticalOffset() {
            return this.verticalOffset;
        }

        public final int setColorAlpha(float alphaPercent, int color) {
            // Keeps the low 24 color bits and puts the alpha byte on top. For example,
            // alphaPercent 0.7 gives (int) 178.5 = 178 in bits 24 to 31.
            return color & 16777215 | (((int) (alphaPercent * 255.0f)) << 24);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A click on the photos_view_faux view, wired in inflateViews, switches the host activity
        // to tab index 2.
        if (view.getId() == R.id.photos_view_faux) {
            RestaurantProfileActivity restaurantProfileActivity = (RestaurantProfileActivity) getActivity();
            // getActivity() is null once the fragment is detached, so the tab switch is skipped
            // then. The cast requires the host to be a RestaurantProfileActivity.
            if (restaurantProfileActivity != null) {
                restaurantProfileActivity.selectTab(2);
            }
        }
    }
}
