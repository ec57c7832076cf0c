/*
 * Runs a two-step review form, first the ratings step and then the comments step, switching steps
 * through `currentFragment` and setting the Next and Submit buttons to match. On submit, the
 * review is checked against length limits and passed to `reviewProvider`, whose callbacks come
 * back into `onSubmitSuccess` or `onSubmitError`. If a result arrives while no view is attached,
 * it is stored in `presenterState` (plus `submitError`) and replayed by `viewAttached`.
 * Attachments chosen for upload are kept in `attachmentsToUpload` and handed to the view on
 * success when the photo feature flag is on. Instances come only from `Builder`, which must supply
 * every collaborator before the presenter is used.
 */
package com.opentable.activities.review;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.analytics.adapters.AttachmentsAnalyticsAdapter;
import com.opentable.analytics.adapters.ReviewsAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.Statistics;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistory;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.models.User;
import com.opentable.helpers.CountryHelper;
import com.opentable.mvp.BasePresenter;
import com.opentable.photoupload.models.Attachment;
import com.opentable.photoupload.service.SubmitAttachmentService;
import com.opentable.utils.Clock;
import com.opentable.utils.FeatureConfig;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SubmitReviewPresenter extends BasePresenter<SubmitReviewContract.View> implements SubmitReviewContract.Presenter {
    /**
     * START means the view has not yet been shown for the first time; the two SUBMIT values mean a
     * result arrived while detached. Each value is cleared to null once `viewAttached` acts on it.
     */
    public enum PRESENTER_STATE { START, SUBMIT_SUCCESS, SUBMIT_ERROR }

    /**
     * Values for `currentFragment`, marking which of the two form steps is on screen.
     */
    private static final int FRAGMENT_RATE = 1;
    private static final int FRAGMENT_COMMENT = 2;
    /**
     * Applied by `validate` only when the review counter feature is on, replacing the limits from
     * `featureConfig`.
     */
    public static final int MIN_REVIEW_COUNT = 50;
    private static final int MAX_REVIEW_COUNT = 2000;

    /**
     * Supplies the clock readings used to measure how long the review took, as reported to
     * analytics.
     */
    private Clock timer;

    /**
     * Read only when `presenterState` is SUBMIT_ERROR, so that `viewAttached` can show the
     * deferred error.
     */
    private VolleyError submitError;
    private PRESENTER_STATE presenterState;

    /**
     * Messages injected by the builder. If one is never set it stays null, and `doSubmitError`
     * then shows no alert.
     */
    private String reviewTooLong;
    private String reviewTooShort;
    private String privateNoteTooLong;
    private String genericError;

    private Review review;
    private User user;
    private int currentFragment;

    private boolean loggedReviewPresented;
    private boolean formHasChanged;
    private boolean commentsChanged;
    private boolean rateFormFilled;

    private ReviewsAnalyticsAdapter reviewAnalytics;
    private AttachmentsAnalyticsAdapter attachmentsAnalytics;
    private SubmitReviewContract.ReviewProvider reviewProvider;
    private CountryHelper countryHelper;
    /**
     * Set once by `doRecordKeeping`. `cancelEdits` and `onSubmitSuccess` subtract it from the
     * current time.
     */
    private long startReviewTimer;
    private FeatureConfig featureConfig;

    /**
     * Only `Builder` can call this. It sets the initial step, the START state and the empty upload
     * list.
     */
    private SubmitReviewPresenter() {
        currentFragment = FRAGMENT_RATE;
        submitError = null;
        presenterState = PRESENTER_STATE.START;
        loggedReviewPresented = false;
        formHasChanged = false;
        commentsChanged = false;
        rateFormFilled = false;
        attachmentsToUpload = new ArrayList<>();
    }

    /**
     * Because each branch clears `presenterState` first, only the first attach resets the step and
     * timer, and each deferred result is replayed exactly once. Later re-attaches with a null
     * state do nothing here.
     */
    @Override
    public void viewAttached(SubmitReviewContract.View view) {
        super.viewAttached(view);
        if (presenterState == PRESENTER_STATE.START) {
            presenterState = null;
            view.showRateFragment();
            currentFragment = FRAGMENT_RATE;
            doRecordKeeping();
        } else if (presenterState == PRESENTER_STATE.SUBMIT_SUCCESS) {
            presenterState = null;
            doSubmitSuccess();
        } else if (presenterState == PRESENTER_STATE.SUBMIT_ERROR) {
            presenterState = null;
            doSubmitError(submitError);
        }
    }

    /**
     * Only flushes analytics and removes the progress indicator; any request already sent still
     * finishes and reports through the stored-state path.
     */
    @Override
    public void onStop() {
        if (getAttachedView() == null) {
            return;
        }
        reviewAnalytics.flushAdapter();
        getAttachedView().dismissProgress();
    }

    /**
     * On the comments step, Back returns to the ratings step. On the ratings step it logs an
     * abandoned review, then either offers to keep editing (if anything changed) or leaves.
     */
    @Override
    public void onBackPressed() {
        if (getAttachedView() == null) {
            return;
        }
        if (currentFragment == FRAGMENT_COMMENT) {
            currentFragment = FRAGMENT_RATE;
            getAttachedView().showRateFragment();
            getAttachedView().hideKeyBoard();
            updateNavButtons();
        } else {
            reviewAnalytics.abandonedReview();
            if (formHasChanged) {
                getAttachedView().launchKeepEditingDialog();
            } else {
                getAttachedView().backPressed();
            }
        }
    }

    /**
     * The duration sent is the time elapsed since the first attach, for example 70000 - 10000 =
     * 60000 ms.
     */
    @Override
    public void cancelEdits() {
        if (getAttachedView() == null) {
            return;
        }
        getAttachedView().doFinish();
        reviewAnalytics.cancelledReview(review, (timer.currentTimeMillis() - startReviewTimer));
    }


    @Override
    public void setReview(Review currentReview) {
        this.review = currentReview;
    }

    /**
     * Analytics and the reservation update run even with no view attached. The matching
     * reservation gets the review by comparing its confirmation number, turned into a string, with
     * the review's string: 12345 becomes "12345". After that, the success UI is either shown now
     * or deferred.
     */
    public void onSubmitSuccess() {
        reviewAnalytics.submittedReview(review, attachmentsToUpload, review.getPhotos(), (timer.currentTimeMillis() - startReviewTimer));
        ReservationHistory history = user.getReservations();
        if (history != null && history.getHistory() != null) {
            for (ReservationHistoryItem currentReservation : history.getHistory()) {
                if (String.valueOf(currentReservation.getConfirmationNumber()).equals(review.getConfirmationNumber())) {
                    currentReservation.setReview(review);
                }
            }
        }

        if (getAttachedView() == null) {
            presenterState = PRESENTER_STATE.SUBMIT_SUCCESS;
            return;
        }

        doSubmitSuccess();
    }

    /**
     * The upload starts before `doFinish` so the view is still there to receive
     * `startPhotoUpload`.
     */
    public final void doSubmitSuccess() {
        if (getAttachedView() != null) {
            getAttachedView().dismissProgress();
            getAttachedView().setResultOK();
            startPhotoUpload(getAttachedView());
            getAttachedView().doFinish();
        }
    }

    /**
     * Does nothing when the feature flag is off or no attachments are pending. Upload analytics
     * are sent only when an attachments adapter was supplied.
     */
    public final void startPhotoUpload(SubmitReviewContract.View view) {
        if (!isPhotoUploadEnabled()) return;

        if (!attachmentsToUpload.isEmpty()) {
            view.startPhotoUpload();

            if (attachmentsAnalytics != null) {
                String gpid = user.getGpid();
                AttachmentsAnalyticsAdapter.Data data = SubmitAttachmentService.getAnalyticsData(review,
                        review.getRestaurantId(), attachmentsToUpload, gpid);

                attachmentsAnalytics.trackPhotoUploadStarted(data);
                attachmentsAnalytics.trackUploadGoal(review, attachmentsToUpload);
            }
        }
    }

    public final boolean isPhotoUploadEnabled() {
        // The flag counts as off when the config has no value for it.
        return featureConfig.isFeatureEnabled("photoUploadOnReviews", false);
    }

    /**
     * With no view attached, the error is kept so `viewAttached` can show it later.
     */
    public void onSubmitError(VolleyError error) {
        if (getAttachedView() == null) {
            presenterState = PRESENTER_STATE.SUBMIT_ERROR;
            submitError = error;
            return;
        }
        doSubmitError(error);
    }

    public final void doSubmitError(VolleyError error) {
        if (getAttachedView() != null) {
            getAttachedView().dismissProgress();
            String errorMsg = getErrorMessage(error);
            if (errorMsg != null && getAttachedView() != null) {
                getAttachedView().doAlertMsg(errorMsg);
            }
        }
    }

    /**
     * Chooses a message by substring checks on the response body, which is decoded with the
     * platform default charset. A body containing "Text" and "ValueTooShort" gives
     * `reviewTooShort`. A body containing "Text" with neither value word gives `genericError`.
     * "Text" is tested first, so a body naming both fields takes that branch. Errors with no
     * response body return `genericError`.
     */
    public final String getErrorMessage(VolleyError error) {
        String errorMsg = genericError;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String errorData = new String(error.networkResponse.data);
            if (errorData.contains("Text")) {
                if (errorData.contains("ValueTooShort")) {
                    errorMsg = reviewTooShort;
                } else if (errorData.contains("ValueTooLong")) {
                    errorMsg = reviewTooLong;
                }
            } else if (errorData.contains("review.PrivateNoteToRestaurant")) {
                if (errorData.contains("ValueTooLong")) {
                    errorMsg = privateNoteTooLong;
                }
            } else {
                Timber.e("SubmitReview Unknown Error: %s", errorData);
            }
        }

        return errorMsg;
    }

    /**
     * Limits come from `featureConfig` unless the counter feature is on, in which case they are 50
     * and 2000. With the counter on, a 30-character review gives tooShort and a 2001-character one
     * gives tooLong. If either limit is null, no length check runs at all. Returns true when no
     * message was produced.
     */
    public final boolean validate() {
        String errorMsg = null;

        Integer maxLength = featureConfig.getSubmitReviewMaxLength();
        Integer minLength = featureConfig.getSubmitReviewMinLength();

        if (FeatureConfigManager.get().isReviewCounterEnabled()) {
            minLength = MIN_REVIEW_COUNT;
            maxLength = MAX_REVIEW_COUNT;
        }

        if (maxLength != null && minLength != null) {
            // Empty review text is allowed through and is not held to the minimum length.
            if (!Strings.isEmpty(review.getReview())) {
                if (review.getReview().length() > maxLength) {
                    errorMsg = reviewTooLong;
                } else if (review.getReview().length() < minLength) {
                    errorMsg = reviewTooShort;
                }
            }
            // The private note is checked only after the review text passes, and only against the
            // maximum, reusing the review's limit.
            if (errorMsg == null &&
                    !Strings.isEmpty(review.getPrivateNoteToRestaurant()) &&
                    review.getPrivateNoteToRestaurant().length() > maxLength) {
                errorMsg = privateNoteTooLong;
            }
        }
        if (errorMsg != null && getAttachedView() != null) {
            getAttachedView().doAlertMsg(errorMsg);
        }
        return errorMsg == null;
    }

    /**
     * Both callbacks go through `onSubmitSuccess` and `onSubmitError`, so results that arrive
     * after the view detaches are still handled.
     */
    public void submitReview() {
        if (getAttachedView() == null) {
            return;
        }

        if (validate()) {
            getAttachedView().showProgress();
            Response.ErrorListener error = this::onSubmitError;
            Response.Listener<Review> success = result -> onSubmitSuccess();
            reviewProvider.execute(success, error, review);
            getAttachedView().hideKeyBoard();
        }
    }

    @Override
    public Review getReview() {
        return review;
    }

    /**
     * On the ratings step, Next only moves forward. On the comments step the same button submits.
     */
    @Override
    public void onNextButtonClicked() {
        if (getAttachedView() == null) {
            return;
        }

        if (currentFragment == FRAGMENT_RATE) {
            getAttachedView().showCommentFragment();
            currentFragment = FRAGMENT_COMMENT;
            updateNavButtons();
        } else {
            submitReview();
        }
    }

    /**
     * The local `rateFormFilled` hides the field of the same name. Buttons are redrawn only when
     * the filled status changes, or on the first change in the comments step, which avoids
     * redrawing on every keystroke.
     */
    @Override
    public void onFormChanged() {
        if (getAttachedView() == null) {
            return;
        }

        formHasChanged = true;
        if (currentFragment == FRAGMENT_RATE) {
            boolean rateFormFilled = checkIfFormIsFilled();
            if (rateFormFilled != this.rateFormFilled) {
                this.rateFormFilled = rateFormFilled;
                updateNavButtons();
            }
        } else {
            if (!commentsChanged) {
                commentsChanged = true;
                updateNavButtons();
            }
        }
    }

    /**
     * Recomputes the filled status from the current review, so a restored review can enable Next
     * straight away.
     */
    @Override
    public void initializeButtons() {
        if (getAttachedView() == null) {
            return;
        }

        rateFormFilled = checkIfFormIsFilled();
        updateNavButtons();
    }

    /**
     * Unlike Back, this never returns to the ratings step and logs no abandonment.
     */
    @Override
    public void homeClicked() {
        if (getAttachedView() == null) {
            return;
        }

        if (formHasChanged) {
            getAttachedView().launchKeepEditingDialog();
        } else {
            getAttachedView().doFinish();
        }
    }

    /**
     * The `loggedReviewPresented` flag keeps the presented event to one per presenter.
     */
    public final void doRecordKeeping() {
        startReviewTimer = timer.currentTimeMillis();

        if (!loggedReviewPresented) {
            reviewAnalytics.reviewPresented();
            loggedReviewPresented = true;
        }
    }

    /**
     * The five core ratings must each be non-null and non-zero. Noise is required only when
     * `countryHelper.isNA()` is true, so for NA a noise rating of 0 gives false, while elsewhere
     * any noise value passes. Assumes `getStatistics()` returns a non-null object.
     */
    public final boolean checkIfFormIsFilled() {
        Statistics stats = review.getStatistics();

        boolean isNoiseAValidRating = !countryHelper.isNA()
                || (stats.getNoiseRating() != null && stats.getNoiseRating() != 0.0F);

        return (stats.getOverallRating() != null && stats.getOverallRating() != 0.0F)
                && (stats.getFoodRating() != null && stats.getFoodRating() != 0.0F)
                && (stats.getServiceRating() != null && stats.getServiceRating() != 0.0F)
                && (stats.getAmbienceRating() != null && stats.getAmbienceRating() != 0.0F)
                && (stats.getValueRating() != null && stats.getValueRating() != 0.0F)
                && isNoiseAValidRating;
    }

    /**
     * On the ratings step, Next is shown and enabled only when all ratings are filled. On the
     * comments step, Submit is set up using whether any edit was made.
     */
    public final void updateNavButtons() {
        if (getAttachedView() == null) {
            return;
        }

        if (currentFragment == FRAGMENT_RATE) {
            getAttachedView().setupNextButton();
            getAttachedView().enableNextButton(rateFormFilled);
            getAttachedView().hideSubmitButton();
        } else {
            getAttachedView().setUpSubmitButton(formHasChanged);
            getAttachedView().hideNextButton();
        }
    }

    /**
     * Logs an exception when no view is attached but still returns null, so every caller checks
     * for null.
     */
    public SubmitReviewContract.View getAttachedView() {
        if (super.getView() == null) Timber.e(new Exception("View is null"));
        return super.getView();
    }


    //===========Photo Methods======

    private ArrayList<Attachment> attachmentsToUpload;

    /**
     * The count sent is the size difference in either direction: going from 2 to 5 or from 5 to 2
     * both give 3. The list is refilled in place, so a reference returned earlier by
     * `getAttachmentsToUpload` sees the new contents.
     */
    @Override
    public void updatePhotosToUpload(List<Attachment> attachments) {
        int photoCount = Math.abs(attachments.size() - attachmentsToUpload.size());
        attachmentsToUpload.clear();
        attachmentsToUpload.addAll(attachments);
        if (attachmentsAnalytics != null) {
            AttachmentsAnalyticsAdapter.Data data = getAnalyticsData(review, photoCount);
            attachmentsAnalytics.trackSubmittedPhotos(data);
        }
    }

    /**
     * A photo counts as captioned only if its caption is non-null and non-empty.
     */
    @Override
    public void onAttachmentsUpdated(Photo[] photos) {
        review.setPhotos(photos);
        int captionedPhotoCount = 0;
        for (Photo photo : photos) {
            if (photo.getCaption() != null && !photo.getCaption().isEmpty()) {
                captionedPhotoCount++;
            }
        }
        if (attachmentsAnalytics != null) {
            AttachmentsAnalyticsAdapter.Data data = new AttachmentsAnalyticsAdapter.Data(
                    review.getId(),
                    review.getRestaurantId(),
                    user.getGpid(),
                    review.getReservationId(),
                    photos.length,
                    captionedPhotoCount);
            attachmentsAnalytics.trackUpdatedAttachedPhotos(data);
        }
    }

    /**
     * Reports the larger of the pending uploads and the photos already on the review; a review
     * with no photo array counts as 0.
     */
    @Override
    public void onAttachmentsViewed() {

        if (attachmentsAnalytics != null) {
            int photoCount = Math.max(attachmentsToUpload.size(), review.getPhotos() != null ? review.getPhotos().length : 0);
            AttachmentsAnalyticsAdapter.Data data = getAnalyticsData(review, photoCount);
            attachmentsAnalytics.trackViewedSubmittedPhotos(data);
        }
    }

    @Override
    public ArrayList<Attachment> getAttachmentsToUpload() {
        return attachmentsToUpload;
    }

    /**
     * Swaps in the caller's list itself rather than copying it, so later edits to either one
     * affect both.
     */
    @Override
    public void setAttachmentsToUpload(ArrayList<Attachment> list) {
        attachmentsToUpload = list;
    }

    /**
     * Uses an empty gpid when there is no user, and -1 in place of a captioned-photo count.
     */
    public final AttachmentsAnalyticsAdapter.Data getAnalyticsData(Review review, int photoCount) {
        String gpid = user != null ? user.getGpid() : "";
        return new AttachmentsAnalyticsAdapter.Data(
                review.getId(),
                review.getRestaurantId(),
                gpid,
                review.getReservationId(),
                photoCount, -1);
    }

    //===========Builder============
    public static class Builder {

        /**
         * One presenter is created per builder, and setters write its fields directly.
         */
        private SubmitReviewPresenter presenter;

        public Builder() {
            presenter = new SubmitReviewPresenter();
        }

        public Builder setUser(User user) {
            presenter.user = user;
            return this;
        }

        public Builder setReviewAnalytics(ReviewsAnalyticsAdapter reviewsAnalytics) {
            presenter.reviewAnalytics = reviewsAnalytics;
            return this;
        }

        public Builder setAttachmentsAnalytics(AttachmentsAnalyticsAdapter adapter) {
            presenter.attachmentsAnalytics = adapter;
            return this;
        }

        /**
         * Checks nothing, so collaborators left unset stay null. Repeated calls return the same
         * instance.
         */
        public SubmitReviewPresenter build() {
            return presenter;
        }

        public Builder setTimer(Clock timer) {
            presenter.timer = timer;
            return this;
        }

        public Builder setCountryHelper(CountryHelper countryHelper) {
            presenter.countryHelper = countryHelper;
            return this;
        }

        public Builder setErrorReviewTooLong(String error) {
            presenter.reviewTooLong = error;
            return this;
        }

        public Builder setErrorReviewTooShort(String error) {
            presenter.reviewTooShort = error;
            return this;
        }

        public Builder setPrivateNoteTooLong(String error) {
            presenter.privateNoteTooLong = error;
            return this;
        }

        public Builder setGenericError(String error) {
            presenter.genericError = error;
            return this;
        }

        public Builder setReviewProvider(SubmitReviewContract.ReviewProvider provider) {
            presenter.reviewProvider = provider;
            return this;
        }

        public Builder setFeatureConfig(FeatureConfig featureConfig) {
            presenter.featureConfig = featureConfig;
            return this;
        }

    }
}
