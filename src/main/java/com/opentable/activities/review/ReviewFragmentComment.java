/*
 * Edits the comment step of a review: the public comment, a private note to the restaurant, a
 * switch for sharing the contact email, and optional photo uploads. The Review being edited comes
 * from the host activity through ReviewFragmentRate.ReviewFragmentListener. Each edit is written
 * straight into that Review, and the host is told through onFormChanged. Arguments from
 * newInstance are read in onCreate, views are bound in onCreateView, and the edit listeners are
 * (re)installed in onResume. A host that does not implement the listener makes onAttach throw.
 */
package com.opentable.activities.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.helpers.ResourceHelper;
import com.opentable.photoupload.SubmitAttachmentsFragment;
import com.opentable.photoupload.models.Attachment;
import com.opentable.utils.ABTests;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * A fragment representing the comment section of a review.
 */
public class ReviewFragmentComment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_RESTAURANT_NAME = "ARG_RESTAURANT_NAME";
    private static final String ARG_EMAIL = "ARG_EMAIL";
    private static final String ARG_SUPPRESS_UGC = "ARG_SUPPRESS_UGC";

    /**
     * True only when the suppress argument was set and the iconic-restaurants feature is enabled.
     */
    private boolean isSuppressDinerGeneratedContent;
    private ReviewFragmentRate.ReviewFragmentListener listener;
    private RadioGroup occasionRadioGroup;
    private EditText reviewComment;
    private EditText privateNote;
    private Switch contactSwitch;
    private TextView contactEmail;
    private TextView reviewCounter;
    private View contactSection;
    private RelativeLayout reviewLayout;

    private String email;
    private String restaurantName;

    @Nullable private SubmitAttachmentsFragment photosFragment;

    /**
     * Current watchers are kept so setupListeners can remove them before adding new ones.
     */
    private TextWatcher commentFormWatcher;
    private TextWatcher privateNoteWatcher;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param restaurantName the restaurant name.
     * @param email the user email.
     * @param isSuppressDiningGeneratedContent true if should suppress UGC (comment and photo upload)
     * @return A new instance of fragment ReviewFragmentComment.
     */
    public static ReviewFragmentComment newInstance(String restaurantName, String email, boolean isSuppressDiningGeneratedContent) {
        final ReviewFragmentComment fragment = new ReviewFragmentComment();
        Bundle args = new Bundle();
        args.putString(ARG_RESTAURANT_NAME, restaurantName);
        args.putString(ARG_EMAIL, email);
        args.putBoolean(ARG_SUPPRESS_UGC, isSuppressDiningGeneratedContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default constructor for the ReviewFragmentComment
     */
    public ReviewFragmentComment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);
            restaurantName = getArguments().getString(ARG_RESTAURANT_NAME);
            // Suppression needs both the argument and the feature flag; a missing argument counts
            // as false.
            isSuppressDinerGeneratedContent = getArguments().getBoolean(ARG_SUPPRESS_UGC, false)
                    && FeatureConfigManager.get().isIconicRestaurantsEnabled();
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Comes from the host, which onAttach has already set. Without a host, a fresh empty
        // Review is used.
        final Review review = getReview();
        View v = inflater.inflate(R.layout.fragment_review_comment, container, false);
        reviewComment = v.findViewById(R.id.review_comment_edittext);
        privateNote = v.findViewById(R.id.review_note_edittext);
        contactSwitch = v.findViewById(R.id.review_contact_switch);
        contactEmail = v.findViewById(R.id.review_contact_email);
        contactSection = v.findViewById(R.id.review_contact_section);
        occasionRadioGroup = v.findViewById(R.id.review_occasion_group);
        reviewCounter = v.findViewById(R.id.review_counter_textview);
        reviewLayout = v.findViewById(R.id.review_layout);

        // The note hint and the contact text are formatted with the restaurant name and email from
        // the arguments.
        privateNote.setHint(getString(R.string.message_to, restaurantName));
        contactEmail.setText(getString(R.string.using_the_following_email, email));
        TextViewUtils.setLineHeight(reviewComment, 24);
        TextViewUtils.setLineHeight(privateNote, 24);
        TextViewUtils.setLineHeight(contactEmail, 20);

        // Suppressed content hides the comment layout and the photo container and leaves the
        // comment empty, so the counter below sees length 0.
        if (isSuppressDinerGeneratedContent) {
            reviewLayout.setVisibility(View.GONE);
            v.findViewById(R.id.submit_attachments_fragment).setVisibility(View.GONE);
        } else {
            reviewComment.setText(review.getReview());
        }

        // The contact section shows only for a non-empty saved note; the note watcher keeps it in
        // step while typing.
        if (review.getPrivateNoteToRestaurant() != null && review.getPrivateNoteToRestaurant().length() > 0) {
            privateNote.setText(review.getPrivateNoteToRestaurant());
            contactSection.setVisibility(View.VISIBLE);
        } else {
            contactSection.setVisibility(View.GONE);
        }
        // The switch starts checked exactly when the review already has an email. No change
        // listener is attached yet, so this does not write back into the review.
        if (review.getCustomerEmailAddress() != null) {
            contactSwitch.setChecked(true);
        } else {
            contactSwitch.setChecked(false);
        }

        // The occasion title is always hidden.
        v.findViewById(R.id.review_occasion_title).setVisibility(View.GONE);
        // The contact layout is hidden when the remote flag is off; the flag defaults to on.
        if (!FeatureConfigManager.get().isFeatureEnabled("showReviewNoteToRestaurant", true)) {
            v.findViewById(R.id.contact_section_layout).setVisibility(View.GONE);
        }

        if (!isSuppressDinerGeneratedContent) {
            setupPhotoUploadSection(review);
        }

        // The counter watcher is added once per view, apart from the form watchers installed in
        // onResume.
        reviewComment.addTextChangedListener(textWatcher);

        // Example: a prefilled comment of 12 characters, with the counter feature on, shows the
        // counter formatted with 12. At 50 or more, or with the feature off, the counter is
        // removed. The A/B test is recorded on every view creation.
        Integer length = reviewComment.getText().length();
            ABTests.recordTest(ABTests.Test.REVIEW_COUNTER);
            if (FeatureConfigManager.get().isReviewCounterEnabled() && length < 50) {
                reviewCounter.setText(ResourceHelper.getString(R.string.char_count_remaining, reviewComment.getText().length()));
                reviewCounter.setVisibility(View.VISIBLE);
            } else {
                reviewCounter.setVisibility(View.GONE);
            }

        return v;
    }

    /**
     * The photo section appears only when photo upload on reviews is enabled.
     */
    public final void setupPhotoUploadSection(Review review) {
        boolean isPhotoUploadEnabled = FeatureConfigManager.get().isPhotoUploadOnReviewsEnabled();
        if (isPhotoUploadEnabled) {
            inflatePhotoUploadFragment(review);
        }
    }

    public final void inflatePhotoUploadFragment(Review review) {
        final String tag = SubmitAttachmentsFragment.TAG;
        // An existing child fragment with this tag is reused, so a restored fragment keeps its
        // state and is not replaced.
        photosFragment = (SubmitAttachmentsFragment) getChildFragmentManager().findFragmentByTag(tag);

        if (photosFragment == null) {
            ArrayList<Attachment> photoAttachments = new ArrayList<>();
            // A null review or null photo array gives an empty attachment list.
            Photo[] reviewPhotos = review != null ? review.getPhotos() : null;
            if (reviewPhotos != null) {
                for (Photo photo : reviewPhotos) {
                    photoAttachments.add(new Attachment(photo));
                }
            }
            photosFragment = SubmitAttachmentsFragment.start(photoAttachments, false);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.submit_attachments_fragment, photosFragment, tag)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set up on every resume, replacing the text watchers added by an earlier
        // call on the same fields.
        setupListeners();
    }

    public final void setupListeners() {
        // Writes the whole comment into the shared Review on every change and notifies the host.
        final TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getReview is called on each change, so once detached the text goes into a
                // throwaway Review.
                getReview().setReview(s.toString());
                if (listener != null) {
                    listener.onFormChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        reviewComment.removeTextChangedListener(commentFormWatcher);
        commentFormWatcher = tw;
        reviewComment.addTextChangedListener(tw);

        privateNote.removeTextChangedListener(privateNoteWatcher);
        privateNoteWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null or empty note hides the contact section.
                if (s != null && s.length() > 0) {
                    contactSection.setVisibility(View.VISIBLE);
                } else {
                    contactSection.setVisibility(View.GONE);
                }

                // A cleared note is stored as an empty string, not null.
                if (s != null) {
                    getReview().setPrivateNoteToRestaurant(s.toString());
                }

                if (listener != null) {
                    listener.onFormChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        privateNote.addTextChangedListener(privateNoteWatcher);

        // setOnCheckedChangeListener replaces any earlier listener, so repeated calls leave one.
        // Checking the switch stores the email from the arguments; unchecking stores null.
        contactSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                getReview().setCustomerEmailAddress(email);
            } else {
                getReview().setCustomerEmailAddress(null);
            }

            if (listener != null) {
                listener.onFormChanged();
            }
        });
    }

    /**
     * Without a host, each call returns a new Review, so changes made through it are not kept.
     */
    public final Review getReview() {
        if (listener != null) {
            return listener.onGetReview();
        } else {
            return new Review();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise the failure is rethrown with the
            // host's name in the message.
            listener = (ReviewFragmentRate.ReviewFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so getReview falls back to a fresh Review after detaching.
        listener = null;
    }

    /**
     * Updates the counter only while the feature is on. Example: at 49 characters it shows the
     * count in blue; at 50 it turns INVISIBLE, keeping its space in the layout.
     */
    private final TextWatcher textWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (FeatureConfigManager.get().isReviewCounterEnabled()) {
                if (reviewComment.getText().length() >= 50) {
                    reviewCounter.setVisibility(View.INVISIBLE);
                } else {
                    reviewCounter.setText(ResourceHelper.getString(R.string.char_count_remaining,
                            reviewComment.getText().length()));
                    reviewCounter.setTextColor(ContextCompat.getColor(reviewCounter.getContext(), R.color.big_boss_blue));
                    reviewCounter.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
