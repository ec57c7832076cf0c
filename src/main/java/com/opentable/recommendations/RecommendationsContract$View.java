/*
 * Callbacks a recommendations screen implements to show loading, error and populated states. Empty
 * results are split by whether the location is known. The view also takes targeted updates for the
 * upcoming reservation and for per-item saved toggles.
 */
package com.opentable.recommendations;

import com.opentable.dataservices.mobilerest.model.Psa;
import com.opentable.dataservices.mobilerest.model.RecommendationSection;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.models.Reservation;

import java.util.List;

public interface RecommendationsContract$View {
    void showError();

    void showLoading(boolean loading);

    void showNoResults(String location);

    void showNoResultsUnknownLocation();

    void showRecommendations(List<RecommendationSection> recommendationSections, Psa noResultsPsa, PersonalizerQuery lastQuery, Reservation upcomingReso);

    void updateUpcomingReso(Reservation upcomingReso);

    /**
     * Reports a save toggle at a list position; isSuccessful and message let the view react to a
     * failed toggle.
     */
    void onSavedUpdate(int position, boolean isSaved, boolean isSuccessful, String message);
}
