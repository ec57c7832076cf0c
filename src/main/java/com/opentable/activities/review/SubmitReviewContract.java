/*
 * Three parts drive the review form: View is the screen, Presenter drives it, and ReviewProvider
 * sends the review. The View switches between the rate and comment pages, the next and submit
 * buttons, progress and alerts. The Presenter takes lifecycle and button events and keeps the
 * review and the photo attachments to upload.
 */
package com.opentable.activities.review;

import com.android.volley.Response;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.photoupload.models.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * The review form: rate (page 1), then write and submit (page 2).
 */
public interface SubmitReviewContract {

    interface View {
        void backPressed();

        void doFinish();

        void setResultOK();

        void doAlertMsg(String message);

        void showProgress();

        void dismissProgress();

        void showRateFragment();

        void showCommentFragment();

        void setupNextButton();

        void enableNextButton(boolean enable);

        void hideSubmitButton();

        void setUpSubmitButton(boolean enabled);

        void hideNextButton();

        void launchKeepEditingDialog();

        void hideKeyBoard();

        void startPhotoUpload();
    }

    /**
     * Bound to View through the generic mvp Presenter, so only a View of this contract can be
     * attached.
     */
    interface Presenter extends com.opentable.mvp.Presenter<View> {
        void onStop();

        void onBackPressed();

        void cancelEdits();

        void setReview(Review review);

        Review getReview();

        void onNextButtonClicked();

        void onFormChanged();

        void initializeButtons();

        void homeClicked();

        void updatePhotosToUpload(List<Attachment> attachments);

        /**
         * Receives photos as an array, while the attachments to upload are kept as a list.
         */
        void onAttachmentsUpdated(Photo[] photos);

        void onAttachmentsViewed();

        ArrayList<Attachment> getAttachmentsToUpload();

        void setAttachmentsToUpload(ArrayList<Attachment> list);
    }

    /** Sends the review; the listener gets the review as the server stored it. */
    interface ReviewProvider {
        /**
         * Success and failure come back through Volley's listener types; the review being sent is
         * the last argument.
         */
        void execute(Response.Listener<Review> onSuccess, Response.ErrorListener onError, Review review);
    }
}
