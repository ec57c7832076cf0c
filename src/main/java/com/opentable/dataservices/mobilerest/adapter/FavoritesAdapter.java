/*
 * Shows a user's favorite restaurants, fetched by a FavoritesProvider for one activity and email.
 * The results are kept sorted by name. A success clears the error and stores the sorted favorites.
 * An OAuth error triggers execute again. Any other error stores the error, clears the results and
 * refreshes the list. Rows are drawn by the optional ViewMapper.
 */
package com.opentable.dataservices.mobilerest.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.FavoritesResult;
import com.opentable.dataservices.mobilerest.model.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.provider.FavoritesProvider;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.dataservices.oauth.OAuthTokenHelper;
import com.opentable.dataservices.util.ArrayUtils;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

	public VolleyError error;

	private OAuthTokenHelper oAuthTokenHelper = new OAuthTokenHelper();

	private ArrayList<RestaurantAvailability> results;

	private FavoritesProvider provider;

	private ViewMapper viewMapper;

	public FavoritesAdapter(Activity activity, String email, ViewMapper viewMapper) {
        this.viewMapper = viewMapper;
		// Both listeners are local to the constructor and reach the adapter's state only through
		// the provider.
		Response.Listener<FavoritesResult> successListener = new Response.Listener<FavoritesResult>() {
			public void onResponse(FavoritesResult response) {
                error = null;
				updateResponse(response);
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError volleyError) {
				if (oAuthTokenHelper.isOAuthError(volleyError)) {
					// Re-runs the same provider call; the existing results are kept until a later
					// response arrives.
					execute();
				}
				else {
					if (volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) {
						Log.d("DataService", volleyError.getMessage());
					}
                    error = volleyError;
                    // Null results make getCount return 0 and getItem return null.
                    results = null;
					notifyDataSetChanged();
				}
			}
		};
		provider = new FavoritesProvider(activity, successListener, errListener, email);
	}

	public void execute() {
		if (provider != null) {
			provider.execute();
		}
	}

    public VolleyError getError() {
        return error;
    }

    public ArrayList<RestaurantAvailability> getResults() {
		return results;
	}

	public void setResults(ArrayList<RestaurantAvailability> res) {
		updateResponse(res);
	}

	private void updateResponse(FavoritesResult response) {
		// A null response clears the list just as an empty favorites value would be passed on.
		updateResponse(response == null ? null : response.getFavorites());
	}

	public void updateResponse(ArrayList<RestaurantAvailability> res) {
		// Every assignment goes through the sort, whether it comes from setResults or from a
		// network reply.
		results = ArrayUtils.sortByName(res);
		notifyDataSetChanged();
	}

	private boolean hasValidResults() {
		return results != null;
	}

	private boolean itemExists(int itemPosition) {
		// Bounds-checks the position, so getItem returns null instead of throwing for out-of-range
		// indexes.
		return hasValidResults() && itemPosition > -1 && itemPosition < results.size();
	}

    public void cancelAllRequests() {
        if (provider != null) {
            provider.cancelAllRequests();
        }
    }

	@Override
	public int getCount() {
		return hasValidResults() ? results.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemExists(position) ? results.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
        RestaurantAvailability result = (RestaurantAvailability) getItem(position);
		// Non-numeric ids throw NumberFormatException; a missing item gives -1.
		return result != null ? Long.parseLong(result.getId()) : -1;
	}

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reads the list directly, so results must be non-null and position must be in range.
        return getView(results.get(position), view, parent);
    }

    public View getView(RestaurantAvailability data, View view, ViewGroup parent) {
		// Returns null when no ViewMapper was supplied.
		return viewMapper != null ? viewMapper.mapDataToView(data, view, parent) : null;
	}
}
