/*
 * A fragment that shows a promotion's header in a collapsing app bar: image, blurred backdrop,
 * title, validity dates and a link to the full description. onCreateView looks up the views, and
 * setPromoHeader, which needs them, fills them from a Promotion. A logo URL is loaded over the
 * network, and once a real image arrives it is blurred into a BlurredImage shared with the
 * BlurryBackground view. An app bar offset listener fades the scrim, title and content as the
 * header collapses, and onDestroy hands the fragment to the leak watcher.
 */
package com.opentable.activities.promo;

import android.database.Observable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.dataservices.DataService;
import com.opentable.dataservices.mobilerest.model.Promotion;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.OtDateFormatter;
import com.opentable.utils.image.BlurredImage;
import com.opentable.views.BlurryBackground;
import com.opentable.views.ProgressNetworkImageView;
import com.squareup.leakcanary.RefWatcher;

public class PromoHeaderFragment extends Fragment {
    private BlurredImage blurredImage;
    private BlurryBackground blurryBackground;
    private ProgressNetworkImageView image;

    private View detailsView;
    private View content;
    private View scrim;

    private TextView toolbarTitle;
    private TextView promoDates;
    private TextView seeDetails;
    private TextView expandedPromoTitle;

    private Promotion promo;

    /**
     * Compares the loaded bitmap pixel by pixel with a freshly decoded placeholder, so a
     * placeholder shown on load failure is never blurred.
     */
    private ProgressNetworkImageView.ImageListener imageListener = new ProgressNetworkImageView.ImageListener() {
        @Override
        public void onImageChanged(final View v) {
            if (blurredImage != null && v != null) {
                final ProgressNetworkImageView imageView = (ProgressNetworkImageView)v;
                final Bitmap promoBitmap = imageView.getBitmap();
                if (!getDefaultImage().sameAs(promoBitmap)) {
                    blurredImage.setBlurred(promoBitmap);
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        final View view = layoutInflater.inflate(R.layout.promo_header, container, false);
        inflateViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Watching after destroy lets LeakCanary report the fragment if it stays reachable.
        final RefWatcher refWatcher = OpenTableApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    private void inflateViews(final View view) {

        detailsView = view.findViewById(R.id.promo_details);
        blurryBackground = (BlurryBackground)view.findViewById(R.id.blurry_background);

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout)view.findViewById(R.id.app_bar_layout);

        final CollapsingTabBarAnimator collapsingToolbarAnimator = new CollapsingTabBarAnimator(
                -1, getResources().getColor(R.color.primary_color));
        // Registered here so the fades follow every scroll of the app bar.
        appBarLayout.addOnOffsetChangedListener(collapsingToolbarAnimator);

        scrim = view.findViewById(R.id.scrim);
        promoDates = (TextView)detailsView.findViewById(R.id.valid_dates);
        seeDetails = (TextView)detailsView.findViewById(R.id.see_promotion_details);

        content = view.findViewById(R.id.content);
        image = (ProgressNetworkImageView)content.findViewById(R.id.image);
        image.setProgressStyle(0);
        // The placeholder appears when the logo URL fails to load.
        image.setErrorImageResId(R.drawable.promo_placeholder);

        expandedPromoTitle = (TextView)detailsView.findViewById(R.id.expanded_promo_title);
        toolbarTitle = (TextView)collapsingToolbar.findViewById(R.id.toolbar_title);
    }

    /**
     * Call only after onCreateView, since it writes to the views found there; each call makes a
     * new BlurredImage keyed by the promotion id.
     */
    public void setPromoHeader(final Promotion promo) {
        this.promo = promo;
        blurredImage = new BlurredImage();
        blurredImage.setId(promo.getId());

        // With no logo the placeholder is both image and default, and no listener is set, so no
        // blur is made.
        if (TextUtils.isEmpty(promo.getLogo())) {
            final Bitmap defaultImage = getDefaultImage();
            image.setImageBitmap(defaultImage);
            image.setDefaultImageBitmap(defaultImage);
        } else {
            image.setImageUrl(promo.getLogo(), DataService.getInstance().getImageLoader());
            image.setImageListener(imageListener);
        }

        blurryBackground.setBlurredImage(blurredImage);

        detailsView.setVisibility(View.VISIBLE);
        populatePromo();
    }

    private Bitmap getDefaultImage() {
        return BitmapFactory.decodeResource(OpenTableApplication.getContext().getResources(),
                R.drawable.promo_placeholder);
    }

    private void populatePromo() {
        setTitle(promo.getName());
        promoDates.setText(getPromoDates());
        seeDetails.setText(R.string.see_promotion_details);
        seeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertHelper.alertMsg(getActivity(), promo.getDescription());
            }
        });
        expandedPromoTitle.setText(promo.getName());
    }

    /**
     * Promotions lasting more than one day show a begin–end range with the year; otherwise only
     * the begin date is formatted.
     */
    private CharSequence getPromoDates() {
        return promo.getPromoDays() > 1 ?
                DateUtils.formatDateRange(getActivity(),
                        promo.getBeginDate().getTime(),
                        promo.getEndDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) :
                OtDateFormatter.getDateFormat(promo.getBeginDate());
    }

    private void setTitle(final String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Offset runs from 0 when fully expanded to minus the scroll range when collapsed, so the
     * result runs from 1 down to 0; e.g. range 300, offset -75 gives 225/300 = 0.75.
     */
    private float headerCollapsedPercent(final AppBarLayout appBarLayout, final int verticalOffset) {
        final int scrollRange = appBarLayout.getTotalScrollRange();
        return (float)(scrollRange + verticalOffset) / scrollRange;
    }

    private class CollapsingTabBarAnimator extends Observable implements AppBarLayout.OnOffsetChangedListener {

        final Interpolator interpolator = new DecelerateInterpolator(2);
        final Interpolator contentInterpolator = new AccelerateInterpolator();

        int expandedColor;
        int collapsedColor;

        CollapsingTabBarAnimator(final int expandedColor, final int collapsedColor) {
            this.expandedColor = expandedColor;
            this.collapsedColor = collapsedColor;
        }

        @Override
        public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
            float percent = headerCollapsedPercent(appBarLayout, verticalOffset);
            // Clamped at 0 so the interpolators never get a negative input.
            if (percent < 0) {
                percent = 0;
            }

            // With percent 0.5 the decelerate curve gives 1 - 0.5^4 = 0.9375, so the scrim and
            // title are at 0.0625 while content (accelerate, percent squared) is at 0.25; fully
            // collapsed gives scrim 1 and content 0.
            final float scrimAlpha = 1 - interpolator.getInterpolation(percent);

            scrim.setAlpha(scrimAlpha);
            toolbarTitle.setAlpha(scrimAlpha);
            content.setAlpha(contentInterpolator.getInterpolation(percent));
        }
    }
}
