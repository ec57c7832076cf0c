/*
 * Shows six rating bars (overall, food, service, ambience, noise, value) and keeps them in sync
 * with the Statistics of a Review supplied by the host activity. The activity must implement
 * ReviewFragmentListener: onAttach casts it, and getReview asks it for the Review, so rating
 * changes are written into that object. onCreateView finds the bars, tags each with a constant and
 * fills them from stored ratings through initReview. It then attaches one shared listener, which
 * routes each change by tag, updates the matching text label and notifies the activity.
 */
package com.opentable.activities.review;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.Statistics;
import com.opentable.helpers.CountryHelper;
import com.opentable.ui.view.NoiseRatingBar;

public class ReviewFragmentRate extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, getReview returns a fresh Review,
     * so rating edits go to an object that is not kept.
     */
    private ReviewFragmentListener listener;

    /**
     * Tag values stored on each bar so the single shared listener can tell which Statistics field
     * to update; each constant must be distinct for the switch to work.
     */
    private static final int RATING_OVERALL = 1;
    private static final int RATING_FOOD = 2;
    private static final int RATING_SERVICE = 3;
    private static final int RATING_AMBIENCE = 4;
    private static final int RATING_NOISE = 5;
    private static final int RATING_VALUE = 6;

    public RatingBar overallRatingBar;
    public RatingBar foodRatingBar;
    public RatingBar ambianceRatingBar;
    public RatingBar serviceRatingBar;
    public RatingBar valueRatingBar;
    public NoiseRatingBar noiseRatingBar;

    private TextView overallLabel;
    private TextView foodLabel;
    private TextView serviceLabel;
    private TextView ambienceLabel;
    private TextView noiseLabel;
    private TextView valueLabel;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_review_rate, container, false);

        overallRatingBar = view.findViewById(R.id.ratingbar_overall);
        foodRatingBar = view.findViewById(R.id.ratingbar_food);
        serviceRatingBar = view.findViewById(R.id.ratingbar_service);
        ambianceRatingBar = view.findViewById(R.id.ratingbar_ambiance);
        noiseRatingBar = view.findViewById(R.id.ratingbar_noise);
        valueRatingBar = view.findViewById(R.id.ratingbar_value);

        // Tags must be set before the listener can fire, because onRatingChanged unboxes the tag
        // as an Integer and a bar without a tag would throw.
        overallRatingBar.setTag(RATING_OVERALL);
        foodRatingBar.setTag(RATING_FOOD);
        serviceRatingBar.setTag(RATING_SERVICE);
        ambianceRatingBar.setTag(RATING_AMBIENCE);
        noiseRatingBar.setTag(RATING_NOISE);
        valueRatingBar.setTag(RATING_VALUE);

        overallLabel = view.findViewById(R.id.text_overall_label);
        foodLabel = view.findViewById(R.id.text_food_label);
        serviceLabel = view.findViewById(R.id.text_service_label);
        ambienceLabel = view.findViewById(R.id.text_ambience_label);
        noiseLabel = view.findViewById(R.id.text_noise_label);
        valueLabel = view.findViewById(R.id.text_value_label);

        // Runs before the listeners are attached, so restoring stored values with setRating does
        // not trigger onRatingChanged and report them to the activity as form changes.
        initReview();

        overallRatingBar.setOnRatingBarChangeListener(ratingBarListener);
        foodRatingBar.setOnRatingBarChangeListener(ratingBarListener);
        serviceRatingBar.setOnRatingBarChangeListener(ratingBarListener);
        ambianceRatingBar.setOnRatingBarChangeListener(ratingBarListener);
        noiseRatingBar.setOnRatingBarChangeListener(ratingBarListener);
        valueRatingBar.setOnRatingBarChangeListener(ratingBarListener);

        // Outside the region CountryHelper reports as NA, only the noise bar and the label_noise
        // view are hidden; noiseLabel itself is left as is.
        if (!CountryHelper.getInstance().isNA()) {
            noiseRatingBar.setVisibility(View.GONE);
            view.findViewById(R.id.label_noise).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Handles user and programmatic changes alike, since fromUser is ignored. Each call fetches
     * the Review again, stores the float rating in the matching Statistics field and shows a word
     * label for the truncated rating, e.g. 3.5 becomes 3 and gets the label for 3.
     */
    private RatingBar.OnRatingBarChangeListener ratingBarListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            Statistics statistics = getReview().getStatistics();

            switch ((Integer) ratingBar.getTag()) {
                case RATING_OVERALL:
                    statistics.setOverallRating(rating);
                    overallLabel.setText(getLabel((int) rating));
                    break;
                case RATING_FOOD:
                    statistics.setFoodRating(rating);
                    foodLabel.setText(getLabel((int) rating));
                    break;
                case RATING_SERVICE:
                    statistics.setServiceRating(rating);
                    serviceLabel.setText(getLabel((int) rating));
                    break;
                case RATING_AMBIENCE:
                    statistics.setAmbienceRating(rating);
                    ambienceLabel.setText(getLabel((int) rating));
                    break;
                case RATING_NOISE:
                    statistics.setNoiseRating(rating);
                    noiseLabel.setText(getNoiseLabel((int) rating));
                    break;
                case RATING_VALUE:
                    statistics.setValueRating(rating);
                    valueLabel.setText(getLabel((int) rating));
                    break;
            }

            if (listener != null) {
                listener.onFormChanged();
            }
        }
    };

    /**
     * Applies only ratings that are non-null, leaving unset bars at their layout defaults and
     * their labels untouched. It must run after the bar and label fields are found, because it
     * dereferences them.
     */
    public final void initReview() {
        Statistics statistics = getReview().getStatistics();

        Float overall = statistics.getOverallRating();
        if (overall != null) {
            overallRatingBar.setRating(overall.floatValue());
            overallLabel.setText(getLabel(overall.intValue()));
        }

        Float food = statistics.getFoodRating();
        if (food != null) {
            foodRatingBar.setRating(food.floatValue());
            foodLabel.setText(getLabel(food.intValue()));
        }

        Float service = statistics.getServiceRating();
        if (service != null) {
            serviceRatingBar.setRating(service.floatValue());
            serviceLabel.setText(getLabel(service.intValue()));
        }

        Float ambiance = statistics.getAmbienceRating();
        if (ambiance != null) {
            ambianceRatingBar.setRating(ambiance.floatValue());
            ambienceLabel.setText(getLabel(ambiance.intValue()));
        }

        Float noise = statistics.getNoiseRating();
        if (noise != null) {
            noiseRatingBar.setRating(noise.floatValue());
            noiseLabel.setText(getNoiseLabel(noise.intValue()));
        }

        Float value = statistics.getValueRating();
        if (value != null) {
            valueRatingBar.setRating(value.floatValue());
            valueLabel.setText(getLabel(value.intValue()));
        }
    }

    /**
     * Maps whole-star ratings 1 to 5 to a resource string prefixed with " - ", so the result reads
     * as a suffix to a heading; 0 or any other value returns an empty string, which clears the
     * label.
     */
    public final String getLabel(int rating) {
        switch (rating) {
            case 1:
                return " - " +getString(R.string.avg_rating_poor);
            case 2:
                return " - " +getString(R.string.avg_rating_not_impressed);
            case 3:
                return " - " +getString(R.string.avg_rating_average);
            case 4:
                return " - " +getString(R.string.avg_rating_good);
            case 5:
                return " - " +getString(R.string.avg_rating_outstanding);
            default:
                return "";
        }
    }

    /**
     * Works like getLabel but has only four steps, so both 5 and 0 fall through to empty text.
     */
    public final String getNoiseLabel(int rating) {
        switch (rating) {
            case 1:
                return " - " +getString(R.string.noise_categorized_tooquite);
            case 2:
                return " - " +getString(R.string.noise_categorized_quiet);
            case 3:
                return " - " +getString(R.string.noise_categorized_moderate);
            case 4:
                return " - " +getString(R.string.noise_categorized_loud);
            default:
                return "";
        }
    }

    /**
     * Returns the activity's Review so changes persist across calls; with no listener, a new
     * Review is built on every call and anything written to it is lost.
     */
    public final Review getReview() {
        if (listener != null) return listener.onGetReview();
        return new Review();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement ReviewFragmentListener, rethrowing
        // with the host's toString in the message.
        try {
            listener = (ReviewFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the detached activity; later
        // rating callbacks then skip onFormChanged.
        listener = null;
    }

    /**
     * Implemented by the host activity: onGetReview supplies the Review being edited, and
     * onFormChanged is called after every rating change.
     */
    public interface ReviewFragmentListener {
        Review onGetReview();

        void onFormChanged();
    }

}
