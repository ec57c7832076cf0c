/*
 * Shows a list of favorite restaurants in a RecyclerView, with a single placeholder row when the
 * list is null or empty. setResults swaps in the list and correlation id and refreshes every row.
 * getItemViewType and getItemCount test the same null-or-empty condition, so the placeholder row
 * is never looked up in the list. Binding a favorite row fills it through the shared view mapper,
 * records an impression and sets a click that opens that restaurant's profile.
 */
package com.opentable.activities.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.analytics.RestaurantImpressionTracker;
import com.opentable.analytics.util.AnalyticsV2Helper;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.viewmapper.SearchResultViewMapper;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private static final int ITEM_TYPE_EMPTY = 1;
    private static final int ITEM_TYPE_FAVORITE = 2;


    private static final String ANALYTICS_LIST_ID = "favorites";

    private SearchResultViewMapper viewMapper;
    private List<RestaurantAvailability> favorites;
    private RestaurantImpressionTracker impressionTracker;
    private String correlationId;


    public FavoritesAdapter(Context context, RestaurantImpressionTracker impressionTracker) {
        viewMapper = new SearchResultViewMapper(context);
        this.impressionTracker = impressionTracker;
    }

    @Override
    public FavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only the empty type gets the placeholder layout; any other type gets a search-result
        // row.
        if (viewType == ITEM_TYPE_EMPTY) {
            v = getView(parent, R.layout.row_profile_empty_favorites);
        } else {
            v = getView(parent, R.layout.row_restaurant_search_result);
        }

        return new ViewHolder(v);
    }

    public final View getView(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing parent
        // still applies its layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();

        // The placeholder row has no data, and favorites may be null then, so only favorite rows
        // read from the list.
        if (viewType != ITEM_TYPE_EMPTY) {
            RestaurantAvailability availability = favorites.get(position);
            viewHolder.setFavorite(availability);
            // With no correlation id the list id falls back to "favorites" and null is passed as
            // the id; with an id, it is passed in both places.
            impressionTracker.trackImpression(position, availability, false, correlationId != null ? correlationId : ANALYTICS_LIST_ID, correlationId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (favorites == null || favorites.size() == 0) {
            return ITEM_TYPE_EMPTY;
        } else {
            return ITEM_TYPE_FAVORITE;
        }
    }

    @Override
    public int getItemCount() {
        // One row with no favorites leaves room for the placeholder.
        if (favorites == null || favorites.size() == 0) {
            //empty state
            return 1;
        } else {
            return favorites.size();
        }
    }

    public List<RestaurantAvailability> getFavorites() {
        return favorites;
    }

    /**
     * The caller's list is stored as is, and the full refresh covers a switch between the empty
     * and filled states.
     */
    public void setResults(List<RestaurantAvailability> availabilities, String correlationId) {
        this.correlationId = correlationId;
        favorites = availabilities;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setFavorite(RestaurantAvailability availability) {
            viewMapper.configureView(itemView, availability, false, false);

            // The listener reads the adapter's correlationId when clicked, so it uses the id from
            // the latest setResults call.
            itemView.setOnClickListener(v -> {
                AnalyticsV2Helper.INSTANCE.setCorrelationId(correlationId);
                Context context = v.getContext();
                v.getContext().startActivity(RestaurantProfileActivity.startWithInitialAvailability(context, availability));
            });
        }

    }
}
