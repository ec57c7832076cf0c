/*
 * Backs an autocomplete list with restaurant and location suggestions fetched by an
 * AutocompleteProvider. The adapter and provider share one AutocompleteRequest. autocomplete
 * cancels pending calls, rewrites that request's term and location, and executes again. A success
 * replaces data and clears the stored error; OAuth errors re-run the same request. Other errors
 * store the error, drop the data and refresh the list. Rows are rendered by the optional
 * ViewMapper.
 */
package com.opentable.dataservices.mobilerest.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.AutocompleteRequest;
import com.opentable.dataservices.mobilerest.model.AutocompleteResult;
import com.opentable.dataservices.mobilerest.model.LocationAutocomplete;
import com.opentable.dataservices.mobilerest.model.RestaurantAutocomplete;
import com.opentable.dataservices.mobilerest.provider.AutocompleteProvider;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.dataservices.oauth.OAuthTokenHelper;

public class AutocompleteAdapter extends BaseAdapter {
    private VolleyError error;

    private AutocompleteResult data;

    private OAuthTokenHelper oAuthTokenHelper = new OAuthTokenHelper();

    private AutocompleteProvider provider;

    private ViewMapper viewMapper;

    /**
     * Shared with the provider, which reads its current term and location when it executes.
     */
    private AutocompleteRequest request;

    public AutocompleteAdapter(ViewMapper viewMapper) {
		this.request = new AutocompleteRequest();
		// Field initializers run before the constructor body, so both listeners are already set
		// when handed to the provider.
		this.provider = new AutocompleteProvider(successListener, errorListener, request);

        this.viewMapper = viewMapper;
	}

	public void autocomplete(String query, double lat, double lng) {
        // Cancels earlier calls so a late reply for an old term cannot overwrite results for the
        // new one.
        provider.cancelAllRequests();
        request.setTerm(query);
        request.setLocation(lat, lng);
        provider.execute();
	}

    public void cancelAllRequests() {
        provider.cancelAllRequests();
    }

	/**
	 * Passing null drops the results and notifies the list.
	 */
	public void clear() {
		updateResponse(null);
	}

    public String getSearchTerm() {
        return data != null ? data.getTerm() : null;
    }

    public VolleyError getError() {
        return error;
    }

    /**
     * Replaces and notifies when nothing is held or the new result differs. Null data replaced by
     * null still notifies; an equal result is ignored.
     */
    private void updateResponse(AutocompleteResult response) {
		if (data == null || !data.equals(response)) {
			data = response;
			notifyDataSetChanged();
		}
	}

    /**
     * Requires at least one restaurant. A result with 0 restaurants and 3 locations counts as
     * invalid, so getCount returns 0.
     */
    private boolean hasValidResults() {
        return data != null && data.getRestaurantsSize() > 0;
    }

    @Override
    public int getCount() {
        // The total includes locations, but getItem and getView index restaurants only.
        return getRestaurantsCount() + getLocationsCount();
    }

    public int getLocationsCount() {
        return hasValidResults() ? data.getLocationsSize() : 0;
    }

    public int getRestaurantsCount() {
        return hasValidResults() ? data.getRestaurantsSize() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.getRestaurant(position) : null;
	}

    public Object getLocationItem(int position) {
        return data != null ? data.getLocation(position) : null;
    }

    public Object getRestaurantItem(int position) {
        return data != null ? data.getRestaurant(position) : null;
    }

    @Override
    public long getItemId(int position) {
        RestaurantAutocomplete resto = (RestaurantAutocomplete) getItem(position);
        // Ids are parsed as longs, so a non-numeric id throws NumberFormatException; a null item
        // gives -1.
        return resto != null ? Long.parseLong(resto.getId()) : -1;
    }

    public long getLocationItemId(int position) {
        LocationAutocomplete loc = (LocationAutocomplete) getLocationItem(position);
        return loc != null ? Long.parseLong(loc.getId()) : -1;
    }

    public long getRestaurantItemId(int position) {
        RestaurantAutocomplete resto = (RestaurantAutocomplete) getRestaurantItem(position);
        return resto != null ? Long.parseLong(resto.getId()) : -1;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return viewMapper != null ? viewMapper.mapDataToView(getItem(position), view, parent) : null;
    }

    public View getLocationView(int position, View view, ViewGroup parent) {
        return viewMapper != null ? viewMapper.mapDataToView(getLocationItem(position), view, parent) : null;
    }

    public View getRestaurantView(int position, View view, ViewGroup parent) {
        return viewMapper != null ? viewMapper.mapDataToView(getRestaurantItem(position), view, parent) : null;
    }

	private final Response.Listener<AutocompleteResult> successListener = new Response.Listener<AutocompleteResult>() {
		public void onResponse(AutocompleteResult response) {
            error = null;
			updateResponse(response);
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError err) {
			// Retries with the unchanged shared request; the stored error and data are left as
			// they were.
			if (oAuthTokenHelper.isOAuthError(err)) {
				provider.execute();
			}
			else {
				if (err != null && !TextUtils.isEmpty(err.getMessage())) {
					Log.d("DataService", err.getMessage());
				}
                error = err;
                // Clears the data directly, without the equality check in updateResponse.
                data = null;
				notifyDataSetChanged();
			}
		}
	};
}
