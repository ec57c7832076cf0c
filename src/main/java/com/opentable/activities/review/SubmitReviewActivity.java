/*
 * Hosts a two-page review form, with rating on page 0 and comment on page 1, and acts as the
 * passive view for a presenter that holds the review and the attachments to upload. Launch data
 * arrives as intent extras and is saved again under the same keys, so a recreated activity reads
 * its state through one path and seeds the presenter only when the presenter holds nothing yet.
 * The pager, the bottom controls and the toolbar menu items forward clicks and page changes to the
 * presenter. The presenter calls back into the show, enable and set-up methods to move pages and
 * relabel the buttons. A blurred restaurant image is fetched through an observer and cross-faded
 * into the collapsing header, whose scrim fades as the app bar collapses, and photo uploads are
 * handed to a scheduled background service.
 */
package com.opentable.activities.review;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.google.android.material.appbar.AppBarLayout;
import com.opentable.R;
import com.opentable.analytics.adapters.AttachmentsAnalyticsAdapter;
import com.opentable.analytics.adapters.ReviewsAnalyticsAdapter;
import com.opentable.analytics.models.AppPage;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.dataservices.mobilerest.provider.SubmitReviewProvider;
import com.opentable.helpers.AlertHelper;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.mvp.MVPActivity;
import com.opentable.photoupload.models.Attachment;
import com.opentable.photoupload.service.SubmitAttachmentService;
import com.opentable.ui.view.CirclePageIndicator;
import com.opentable.ui.view.IconUtils;
import com.opentable.ui.view.TextViewWithIcon;
import com.opentable.utils.Clock;
import com.opentable.utils.CollapsingToolbarAdjustResizeWorkaroundHelper;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.ProgressUtil;
import com.opentable.utils.image.BlurredRestaurantImage;
import com.opentable.utils.notch.NotchListener;
import com.opentable.utils.notch.NotchUtils;
import com.opentable.views.DisableableViewPager;
import com.opentable.views.OpenTableProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * This view handles the 'Submit Review' and 'Edit Review'
 */

public class SubmitReviewActivity extends MVPActivity<SubmitReviewContract.Presenter> implements
        ReviewFragmentRate.ReviewFragmentListener,
        ReviewFragmentAttachmentsListener,
        SubmitReviewContract.View,
        NotchListener {
    /**
     * Bottom forward control; its label and icon switch between next (arrow) and submit (check)
     * depending on which set-up method the presenter called last.
     */
    private TextViewWithIcon navNext;
    /**
     * Bottom back control, hidden by setupNextButton and shown again by setUpSubmitButton.
     */
    private View navPrev;
    private DisableableViewPager pager;
    private CirclePageIndicator indicator;
    private OpenTableProgressDialog progressDialog;
    private String restaurantName;
    private String email;
    /**
     * Read in initExtras and passed to the comment page when the pager creates it.
     */
    private boolean suppressUserGeneratedContent;
    private AppCompatImageView headerImg;
    /**
     * Both menu items are assigned only in onCreateOptionsMenu, so presenter callbacks that touch
     * them must not run before the menu exists.
     */
    private MenuItem menuNextButton;
    private MenuItem menuSubmitButton;
    /**
     * rid and confirmationNumber come from the launch review and fill in the review's own values
     * in startPhotoUpload when those are missing; rid is 0 when the extra was never set.
     */
    private int rid;
    private String confirmationNumber;

    // restaurant background header blur image
    private AppCompatImageView headerRestaurantImg;
    private BlurredRestaurantImage blurredRestaurantImage;
    /**
     * Kept so that onDestroy can unregister this same observer instance.
     */
    private Observer blurredRestaurantImageObserver;

    private AppBarLayout appBarLayout;
    private View collapsingToolbar;
    private View expandedAppBarContent;

    /**
     * Keys shared by the launch intent and the saved-instance bundle, so initExtras reads both
     * sources the same way.
     */
    private static final String EXTRA_REVIEW = "EXTRA_REVIEW";
    private static final String EXTRA_RESTAURANT_NAME = "EXTRA_RESTAURANT_NAME";
    private static final String EXTRA_SUPPRESS_UGC = "EXTRA_SUPPRESS_UGC";
    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    private static final String EXTRA_RID = "EXTRA_RID";
    private static final String EXTRA_CONFIRMATION_NUMBER = "EXTRA_CONFIRMATION_NUMBER";
    private static final String EXTRA_ATTACHMENTS_TO_UPLOAD = "EXTRA_ATTACHMENTS_TO_UPLOAD";

    public static Intent start(Context ctx, Review review,
                               String restaurantName, String email, boolean suppressUserGeneratedContent) {

        Intent intent = new Intent(ctx, SubmitReviewActivity.class).
                putExtra(SubmitReviewActivity.EXTRA_REVIEW, review).
                putExtra(EXTRA_RESTAURANT_NAME, restaurantName).
                putExtra(EXTRA_EMAIL, email).
                putExtra(EXTRA_SUPPRESS_UGC, suppressUserGeneratedContent);

        // The confirmation number and restaurant id are added only for a non-null review;
        // otherwise initExtras reads null and 0 for them.
        if (review != null) {
            intent.
                    putExtra(EXTRA_CONFIRMATION_NUMBER, review.getConfirmationNumber()).
                    putExtra(EXTRA_RID, review.getRestaurantId());
        }

        return intent;
    }

    /** The launch intent for a restaurant that shows its diners' own content. */
    public static Intent start(Context ctx, Review review, String restaurantName, String email) {
        return start(ctx, review, restaurantName, email, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_review);

        // Extras must be read before the views are built, because initViews uses restaurantName
        // and the presenter's review.
        initExtras(savedInstanceState);

        initViews();

        // Must come after initViews, which assigns appBarLayout.
        NotchUtils.requestNotchInsets(appBarLayout, this);
    }

    public final void initExtras(Bundle instance) {
        // Instance is null if we are not recreating the same activity.
        if (instance == null) {
            instance = getIntent().getExtras();
        }

        Review review = instance.getParcelable(EXTRA_REVIEW);
        restaurantName = instance.getString(EXTRA_RESTAURANT_NAME);
        suppressUserGeneratedContent = instance.getBoolean(EXTRA_SUPPRESS_UGC, false);
        email = instance.getString(EXTRA_EMAIL);

        rid = instance.getInt(EXTRA_RID);
        confirmationNumber = instance.getString(EXTRA_CONFIRMATION_NUMBER);

        // if the presenter has not been restored (e.g. rotate or screen sleep, etc.)
        if (getPresenter().getReview() == null) {
            getPresenter().setReview(review);
        }

        ArrayList<Attachment> attachments = instance.getParcelableArrayList(EXTRA_ATTACHMENTS_TO_UPLOAD);

        // Same rule as for the review: the bundle list is used only when the presenter holds no
        // attachments, and a missing list leaves the presenter unchanged.
        if (getPresenter().getAttachmentsToUpload().isEmpty() && attachments != null) {
            getPresenter().setAttachmentsToUpload(attachments);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the presenter's current review and attachments rather than the launch copies, so
        // edits made so far come back through initExtras.
        outState.putString(EXTRA_RESTAURANT_NAME, restaurantName);
        outState.putString(EXTRA_EMAIL, email);
        outState.putBoolean(EXTRA_SUPPRESS_UGC, suppressUserGeneratedContent);
        outState.putInt(EXTRA_RID, rid);
        outState.putString(EXTRA_CONFIRMATION_NUMBER, confirmationNumber);
        outState.putParcelable(EXTRA_REVIEW, getPresenter().getReview());
        outState.putParcelableArrayList(EXTRA_ATTACHMENTS_TO_UPLOAD, getPresenter().getAttachmentsToUpload());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the presenter; the default back behaviour runs only when the presenter
        // calls backPressed.
        getPresenter().onBackPressed();
    }

    @Override
    public void backPressed() {
        super.onBackPressed();
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void setResultOK() {
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public void doAlertMsg(final String message) {
        AlertHelper.INSTANCE.alertMsg(this, message);
        // highlight page counter to let user know where its located and they are required to fix
        // their errors
        if(FeatureConfigManager.get().isReviewCounterEnabled()) {
            // Colours the page counter with the error colour only when the review counter feature
            // is on.
            TextView tv =(TextView) findViewById(R.id.tv_count);
            tv.setTextColor(ContextCompat.getColor(this, R.color.ot_text_error));
        }
    }

    @Override
    public void showProgress() {
        // Reuses the single dialog created in initViews.
        ProgressUtil.ensureProgressDialog(progressDialog);
    }

    @Override
    public void showRateFragment() {
        // Page numbers are fixed: 0 is the rating page and 1 is the comment page, matching the
        // adapter's getItem.
        pager.setCurrentItem(0);
    }

    @Override
    public void showCommentFragment() {
        pager.setCurrentItem(1);
    }

    @Override
    public void setupNextButton() {
        // setup next button to proceed to write comment page
        navNext.setText(getString(R.string.next_caps));
        menuNextButton.setTitle(getString(R.string.next_caps));
        menuNextButton.setVisible(true);
        navPrev.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableNextButton(boolean enable) {
        navNext.setEnabled(enable);
        navNext.setIconResource(R.drawable.ic_ot_arrow_right);
        // The pager is toggled together with the buttons, so the same flag that blocks next also
        // applies to the pager.
        pager.setEnabled(enable);
        menuNextButton.setEnabled(enable);
        // The menu items show custom action views, so each action view has to be enabled
        // separately from its item.
        menuNextButton.getActionView().setEnabled(enable);
    }

    @Override
    public void hideSubmitButton() {
        menuSubmitButton.setVisible(false);
    }

    @Override
    public void setUpSubmitButton(boolean enabled) {
        // The bottom control becomes the submit button but keeps nextClick, so the presenter
        // itself tells next and submit apart.
        navNext.setText(getString(R.string.submit_caps));
        navNext.setIconResource(R.drawable.ic_ot_check);
        navNext.setEnabled(enabled);
        menuSubmitButton.setVisible(true);
        menuSubmitButton.setEnabled(enabled);
        menuSubmitButton.getActionView().setEnabled(enabled);
        navPrev.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNextButton() {
        menuNextButton.setVisible(false);
    }

    @Override
    public void launchKeepEditingDialog() {
        // The negative button cancels the edits through the presenter; either button dismisses the
        // dialog.
        AlertHelper.INSTANCE.yesNoDialog(this, getString(R.string.msg_keep_editing_form), 3, (dialog, which) -> {
            if (DialogInterface.BUTTON_NEGATIVE == which) {
                getPresenter().cancelEdits();
            }
            dialog.dismiss();
        });
    }

    @Override
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard only when it is accepting text and some view has focus, because
            // the window token comes from the focused view.
            if (imm.isAcceptingText()) {
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Builds the header, the navigation controls and the pager; the header images must be found
     * before setRestaurantHeaderBackground, and appBarLayout before setupAppBarAnimation.
     */
    public final void initViews() {
        progressDialog = new OpenTableProgressDialog(this);

        headerImg = (AppCompatImageView) findViewById(R.id.header_background);
        headerRestaurantImg = (AppCompatImageView) findViewById(R.id.restaurant_header_background);

        ((TextView) findViewById(R.id.tv_restaurant)).setText(restaurantName);

        // Uses the presenter's review, so initExtras must already have seeded it.
        setRestaurantHeaderBackground(getPresenter().getReview().getRestaurantId());

        navNext = (TextViewWithIcon) findViewById(R.id.nav_next);
        navNext.setOnClickListener(nextClick);

        // The bottom back control and the toolbar navigation icon both go through onBackPressed,
        // and so through the presenter.
        View.OnClickListener backButtonClick = v -> onBackPressed();

        navPrev = findViewById(R.id.nav_prev);
        navPrev.setOnClickListener(backButtonClick);

        // toolbar comes from the base activity and is checked for null before use.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(backButtonClick);
        }

        appBarLayout = findViewById(R.id.appbar);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        expandedAppBarContent = findViewById(R.id.review_header);

        setupAppBarAnimation(appBarLayout);

        setupViewPager();

        CollapsingToolbarAdjustResizeWorkaroundHelper.assistActivity(this, appBarLayout);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViewPager() {
        pager = (DisableableViewPager) findViewById(R.id.review_view_pager);
        // Exactly two pages; getItem returns null for any other position, which getCount never
        // asks for.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new ReviewFragmentRate();
                } else if (position == 1) {
                    return ReviewFragmentComment.newInstance(restaurantName, email, suppressUserGeneratedContent);
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Records whether a page change came from a swipe: dragging followed by settling sets
            // the flag, and settling followed by idle clears it. A setCurrentItem call settles
            // without dragging first, so it leaves the flag false.
            private boolean userScrollChange;
            private int previousState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING
                        && state == ViewPager.SCROLL_STATE_SETTLING) {
                    userScrollChange = true;
                } else if (previousState == ViewPager.SCROLL_STATE_SETTLING
                        && state == ViewPager.SCROLL_STATE_IDLE) {
                    userScrollChange = false;
                }
                previousState = state;
            }

            @Override
            public void onPageSelected(int position) {
                // Only a swipe back to the rating page counts as back; a programmatic move to page
                // 0, such as showRateFragment, does not call the presenter again. Reaching page 1
                // by any means counts as next.
                switch (position) {
                    case 0:
                        if(userScrollChange) {
                            getPresenter().onBackPressed();
                        }
                        break;
                    case 1:
                        getPresenter().onNextButtonClicked();
                        break;
                }
            }
        });

        indicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        indicator.setViewPager(pager);
    }

    public final void setupAppBarAnimation(@NonNull AppBarLayout appBar) {
        // The scrim overlays the header and is faded according to how far the app bar is expanded.
        final View scrim = appBar.findViewById(R.id.scrim);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public final Interpolator interpolator = new AccelerateInterpolator(2f);
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float percentCollapsed = headerCollapsedPercent(appBarLayout, verticalOffset);

                // headerCollapsedPercent returns the expanded fraction; it is clamped at 0 in case
                // the offset goes past the scroll range.
                if (percentCollapsed < 0) {
                    percentCollapsed = 0;
                }

                // AccelerateInterpolator(2f) raises the fraction to the fourth power, so the scrim
                // stays nearly opaque until the bar is well expanded. At half expanded, 0.5^4 =
                // 0.0625 and alpha is 0.9375; fully expanded gives alpha 0 and fully collapsed
                // gives alpha 1.
                scrim.setAlpha(1f - interpolator.getInterpolation(percentCollapsed));
            }

            /**
             * Fraction of the app bar's scroll range that is still expanded: 1 when fully expanded,
             * 0 when fully collapsed. For instance, if the scroll range is 110 pixels and the offset
             * is -55 pixels, the result is 0.5.
             */
            public final float headerCollapsedPercent(@NonNull AppBarLayout appBarLayoutArg, int verticalOffsetArg) {
                final int appBarTotalScrollRange = appBarLayoutArg.getTotalScrollRange();
                final float headerPercentCollapsed = ((float) verticalOffsetArg+appBarTotalScrollRange) / appBarTotalScrollRange;

                return headerPercentCollapsed;
            }
        });
    }

    /**
     * Shared by the bottom next control, both menu action views and onOptionsItemSelected, so
     * every forward action reaches the presenter through one method.
     */
    private final View.OnClickListener nextClick = view -> getPresenter().onNextButtonClicked();

    @Override
    public Review onGetReview() {
        return getPresenter().getReview();
    }

    @Override
    public void onFormChanged() {
        getPresenter().onFormChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit_review, menu);

        // The items are captured here, before initializeButtons, because the presenter's set-up
        // callbacks dereference them.
        menuNextButton = menu.findItem(R.id.menu_next);
        configureMenuButton(menuNextButton, getString(R.string.next_caps));

        menuSubmitButton = menu.findItem(R.id.menu_submit);
        // The submit label is the upper-cased submit string with a check icon in front, tinted
        // with the interactive colour selector.
        CharSequence submitString = IconUtils.prependIconResourceToText(
                this,
                R.string.icon_check,
                ResourceHelper.getString(R.string.submit_caps).toUpperCase(),
                ContextCompat.getColorStateList(this, R.color.selector_interactive_color));
        configureMenuButton(menuSubmitButton, submitString);

        getPresenter().initializeButtons();

        // Returning false on tablets keeps this menu from being shown there.
        return !getResources().getBoolean(R.bool.is_tablet);
    }

    public void configureMenuButton(MenuItem menuItem, CharSequence text) {
        // Inflated with no parent, because the menu item hosts it as its action view.
        @SuppressLint("InflateParams") TextView textView = (TextView) getLayoutInflater().inflate(R.layout.menu_textview, null);
        textView.setText(text);
        textView.setOnClickListener(nextClick);
        menuItem.setActionView(textView);
        // Clearing the transformation method shows the text exactly as given, such as the already
        // upper-cased submit label with its icon.
        textView.setTransformationMethod(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_next:
            case R.id.menu_submit:
                // Both items go through the same listener as their action views.
                nextClick.onClick(item.getActionView());
                return true;
            case android.R.id.home:
                // The home arrow goes to a separate presenter hook, not to onBackPressed.
                getPresenter().homeClicked();
                return true;
            default:
                return false;
        }
    }

    /**
     * Using the blurredRestaurantImage class which handles fetching data.
     */
    public final void setRestaurantHeaderBackground(int rid) {
        // The image helper and its observer are created once per activity; later calls only check
        // the bitmap again.
        if (blurredRestaurantImage == null) {
            blurredRestaurantImage = new BlurredRestaurantImage(String.valueOf(rid));

            // The observer replaces the field with the object that notified it and redraws the
            // header.
            blurredRestaurantImageObserver = (o, arg) -> {
                blurredRestaurantImage = (BlurredRestaurantImage) o;
                updateBackground();
            };

            blurredRestaurantImage.addObserver(blurredRestaurantImageObserver);
        }

        // Starts a download only when no blurred bitmap exists yet; the updateBackground call
        // below then shows the default header in the meantime.
        if (blurredRestaurantImage.getBlurred() == null) {
            blurredRestaurantImage.downloadImage();
        }

        updateBackground();
    }

    public final void updateBackground() {
        final Bitmap blurred = blurredRestaurantImage.getBlurred();

        if (blurred != null) {
            // post queues the view work on the UI thread, so it runs there whichever thread
            // notified the observer.
            headerImg.post(() -> {
                // An immediate image is shown at once. Otherwise the restaurant image fades in
                // over the platform's long animation time while the plain header fades out and is
                // then removed from the layout.
                if (blurredRestaurantImage.isImmediate()) {
                    headerRestaurantImg.setImageBitmap(blurred);
                    headerRestaurantImg.setVisibility(View.VISIBLE);
                } else {
                    int duration = getResources().getInteger(android.R.integer.config_longAnimTime);

                    headerRestaurantImg.setAlpha(0f);
                    headerRestaurantImg.setImageBitmap(blurred);
                    headerRestaurantImg.setVisibility(View.VISIBLE);
                    // setListener(null) clears any listener left on this view's animator from an
                    // earlier run.
                    headerRestaurantImg.animate().alpha(1f).setDuration(duration).setListener(null);

                    headerImg.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            headerImg.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            setDefaultBackground();
        }
    }

    /**
     * Fallback when no blurred bitmap is available: the plain header is shown, and the restaurant
     * image is hidden with its bitmap released.
     */
    public final void setDefaultBackground() {
        headerImg.setBackgroundResource(R.drawable.rest_card_header);
        headerImg.setVisibility(View.VISIBLE);
        headerRestaurantImg.setVisibility(View.GONE);
        headerRestaurantImg.setImageDrawable(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the image helper from calling back into a destroyed activity.
        if (blurredRestaurantImage != null && blurredRestaurantImageObserver != null) {
            blurredRestaurantImage.deleteObserver(blurredRestaurantImageObserver);
        }
    }

    @Override
    public SubmitReviewContract.Presenter instantiatePresenter() {
        // Builds a new presenter from the current user, the analytics adapters, a clock, the
        // review provider and the feature config, with the error strings resolved here so the
        // presenter receives plain text.
        return new SubmitReviewPresenter.Builder()
                .setUser(UserDetailManager.get().getUser())
                .setReviewAnalytics(new ReviewsAnalyticsAdapter())
                .setAttachmentsAnalytics(new AttachmentsAnalyticsAdapter())
                .setTimer(new Clock())
                .setReviewProvider(new ReviewProvider())
                .setCountryHelper(CountryHelper.getInstance())
                .setGenericError(getString(R.string.error_generic))
                .setErrorReviewTooShort(getString(R.string.error_review_too_short))
                .setErrorReviewTooLong(getString(R.string.error_review_too_long))
                .setPrivateNoteTooLong(getString(R.string.error_private_note_too_long))
                .setFeatureConfig(FeatureConfigManager.get().getFeatureConfig())
                .build();
    }

    @Override
    public void dismissProgress() {
        ProgressUtil.dismissProgressDialog(progressDialog);
    }

    public static class ReviewProvider implements SubmitReviewContract.ReviewProvider {

        /**
         * Only instantiatePresenter creates it.
         */
        private ReviewProvider() {
        }

        @Override
        public void execute(final Response.Listener<Review> onSuccess, final Response.ErrorListener onError, final Review review) {
            // Each call builds a new SubmitReviewProvider for a single request and passes the
            // presenter's success and error callbacks straight through.
            new SubmitReviewProvider(onSuccess, onError, review).execute();
        }
    }

    @Override
    public void existingPhotosUpdated(Photo[] photos) {
        // The attachment-page callbacks below are forwarded unchanged to the presenter.
        getPresenter().onAttachmentsUpdated(photos);
    }

    @Override
    public void updatePhotosToBeUploaded(List<Attachment> attachments) {
        getPresenter().updatePhotosToUpload(attachments);
    }

    @Override
    public void photosViewed() {
        getPresenter().onAttachmentsViewed();
    }

    @Override
    public void startPhotoUpload() {
        ArrayList<Attachment> attachmentsToUpload = getPresenter().getAttachmentsToUpload();
        Review review = onGetReview();

        // The presenter's review may lack the confirmation number or the restaurant id, so the
        // values kept from the launch review are filled in before the upload intent is built.
        if (review.getConfirmationNumber() == null) {
            review.setConfirmationNumber(confirmationNumber);
        }

        if (review.getRestaurantId() == 0) {
            review.setRestaurantId(rid);
        }

        // The upload intent carries the review, the queued attachments, the restaurant name and
        // the current user's id, and is then handed to the service's scheduler.
        Intent i = SubmitAttachmentService.startUploadForReview(this, review, attachmentsToUpload
                , restaurantName, UserDetailManager.get().getUser().getGpid(), 0);

        SubmitAttachmentService.schedule(this, i);
    }

    @Override
    public AppPage appPage() {
        return AppPage.REVIEW_SUBMISSION;
    }

    @Override
    public void onNotchInsetsAvailable(View root, WindowInsets windowInsets) {
        if (windowInsets != null) {
            // Runs only when insets arrive; the expanded header content and the collapsing toolbar
            // are both set to the expanded header height plus the toolbar height, so they stay the
            // same height.
            int expandedHeaderHeight = getResources().getDimensionPixelSize(R.dimen.submit_review_expanded_header_height) + getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            expandedAppBarContent.getLayoutParams().height = expandedHeaderHeight;
            collapsingToolbar.getLayoutParams().height = expandedHeaderHeight;
        }
    }
}
