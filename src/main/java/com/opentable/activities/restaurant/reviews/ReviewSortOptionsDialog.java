/*
 * Shows the three review sort orders in a dialog and reports a changed choice to the parent
 * fragment through Callback. The current option comes in as an ordinal argument set by create, is
 * read again from saved state after recreation, and marks its row with a tinted trailing icon and
 * a longer content description. Any tap on an option row or on close dismisses the dialog, but
 * only a choice that differs from the current one reaches the parent.
 */
package com.opentable.activities.restaurant.reviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.utils.TintUtils;
import com.stripe.android.R;

public class ReviewSortOptionsDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = ReviewSortOptionsDialog.class.getSimpleName();
    private static final String EXTRA_SORT_OPTION = "currentlySelectedSortOption";

    private ReviewsRequest.Option currentSortOption;

    /**
     * Building dialogs through this factory keeps the option in the arguments across recreation;
     * currentSortOption must not be null, since its ordinal is stored.
     */
    public static ReviewSortOptionsDialog create(final ReviewsRequest.Option currentSortOption) {

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_SORT_OPTION, currentSortOption.ordinal());
        ReviewSortOptionsDialog dialog = new ReviewSortOptionsDialog();
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read in preference to the arguments because onSaveInstanceState records
        // the latest option.
        initializeArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    public final void initializeArguments(final Bundle extras) {

        if (extras != null) {
            // A missing key gives ordinal 0, the first Option constant.
            currentSortOption = ReviewsRequest.Option.values()[extras.getInt(EXTRA_SORT_OPTION, 0)];
        }
    }

    // ---------------------------------------------------- Initialize Views ----------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(2131558995, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView newestView = view.findViewById(R.id.reviews_sort_options_newest);
        TextView highestView = view.findViewById(R.id.reviews_sort_options_highest_rating);
        TextView lowestView = view.findViewById(R.id.reviews_sort_options_lowest_rating);

        newestView.setOnClickListener(this);
        highestView.setOnClickListener(this);
        lowestView.setOnClickListener(this);

        // Any other option leaves every row unmarked.
        switch (currentSortOption) {
            case NewestReview:
                setTextViewAsSelected(newestView);
                break;
            case HighestRating:
                setTextViewAsSelected(highestView);
                break;
            case LowestRating:
                setTextViewAsSelected(lowestView);
                break;
            default:
                break;
        }

        View closeButton = view.findViewById(R.id.reviews_sort_options_close);
        closeButton.setOnClickListener(v -> dismiss());
    }

    public final void setTextViewAsSelected(TextView tv) {
        Context context = getContext();
        // Does nothing once the dialog has no context.
        if (context != null) {
            // The tinted icon goes at the end of the row, and the content description adds a
            // further string after the row text so the selected row reads differently.
            int colorid = R.color.material_grey_600;
            int color = ContextCompat.getColor(context, colorid);
            Drawable icon = ContextCompat.getDrawable(context, 2131231352);
            if (icon != null) {
                icon = TintUtils.tint(icon, color);
            }
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
            tv.setContentDescription(tv.getText() + ". " + context.getString(2131886520));
        }

    }

    // ---------------------------------------------------- Event Handlers ----------------------------------------------------

    @Override
    public void onClick(final View view) {

        // The choice is reported before the dialog dismisses itself.
        onSortOptionSelected(view);
        dismiss();
    }

    public final void onSortOptionSelected(final View view) {

        switch (view.getId()) {
            case R.id.reviews_sort_options_newest:
                updateSortOption(ReviewsRequest.Option.NewestReview);
                break;
            case R.id.reviews_sort_options_highest_rating:
                updateSortOption(ReviewsRequest.Option.HighestRating);
                break;
            case R.id.reviews_sort_options_lowest_rating:
                updateSortOption(ReviewsRequest.Option.LowestRating);
                break;
            // Unknown view ids change nothing, but onClick still closes the dialog.
            default:
        }
    }

    public final void updateSortOption(final ReviewsRequest.Option sortOption) {
        // Picking the sort already selected is ignored, so the parent does not run the same search
        // again.
        if (currentSortOption != sortOption) {
            currentSortOption = sortOption;
            // The parent is told only when it implements Callback; otherwise the choice stays
            // inside the dialog.
            if (getParentFragment() instanceof Callback) {
                ((Callback) getParentFragment()).onSortOptionSelected(this.currentSortOption);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because initializeArguments leaves the option null when it receives no Bundle.
        if (currentSortOption != null) {
            outState.putInt(EXTRA_SORT_OPTION, currentSortOption.ordinal());
        }
    }

    /**
     * Implemented by the parent fragment that shows this dialog as a child, which receives each
     * changed option.
     */
    public interface Callback {

        void onSortOptionSelected(final ReviewsRequest.Option sortOption);

    }

}
