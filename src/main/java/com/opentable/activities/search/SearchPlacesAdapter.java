/*
 * Merges autocomplete results for a search box into one list, taking restaurants and locations
 * from an OpenTable autocomplete adapter and location predictions from a Google Places adapter.
 * With no valid search term, the list shows a location row for the current fix, up to two recent
 * locations and up to three recent restaurants. With a valid term, it shows up to two location
 * results, a "more" row when there are further results, and then the restaurant results. The
 * filter's publishResults picks the mode and posts a delayed message; the handler then runs
 * doSearch, and both data set observers rebuild the location rows and notify the list.
 */
package com.opentable.activities.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.analytics.util.AnalyticsChannel;
import com.opentable.dataservices.mobilerest.adapter.AutocompleteAdapter;
import com.opentable.googleplaces.GooglePlaces;
import com.opentable.googleplaces.PlacesAutoCompleteAdapter;
import com.opentable.helpers.LocationHelper;
import com.opentable.helpers.RecentsHelper;
import com.opentable.models.ManualLocation;
import com.opentable.models.Restaurant;
import com.opentable.utils.FeatureConfig;
import com.opentable.utils.LocationDefault;
import com.opentable.utils.Strings;
import com.opentable.viewmapper.AutocompleteViewMapper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchPlacesAdapter extends BaseAdapter implements Filterable, Filter.FilterListener {

	private static final String ONE_CHAR_RESTOS = "oneCharRestaurantNames";
	private static final String ALLOW_ONE_LETTER_RESTAURANT_NAMES = "allowOneCharacterNames";

	private static final int OT_LOCATION = 1;
	private static final int GOOGLE = 2;
	/**
	 * Message code for a debounced search; publishResults posts it, and both publishResults and
	 * cancel drop any pending copy.
	 */
	private static final int START_SEARCH = 3;
	/**
	 * Location results shown inline before the "more" row takes over.
	 */
	private static final int NUM_TOP_LOCATION_RESULTS = 2;
	/**
	 * Recent locations kept after the current-location row, so recents mode has at most three
	 * location rows.
	 */
	private static final int MAX_RECENT_LOCATIONS = 2;
	private static final int MAX_RECENT_RESTAURANTS= 3;

	private Context context;
	private AutocompleteAdapter otAutocompleteAdapter;
	private PlacesAutoCompleteAdapter googleLocationsAdapter;
	private SearchPlacesViewMapper viewMapper;
	private LocationsAdapter locationsAdapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private Location location;
	private double latitude;
	private double longitude;
	private LatLng otLocationBias;
	private List<Object> recentLocations;
	private List<Restaurant> recentRestaurants;
	/**
	 * Buffer for the location section; only the first numLocationRows entries are valid, and older
	 * entries beyond that count are left in place.
	 */
	private final Object[] locationRows;
	private int numLocationRows;
	/**
	 * Set by publishResults; switches counts, items and views between search mode and recents
	 * mode.
	 */
	private boolean showingSearchResults;
	private String searchTerm = null;
	private int biasRadius = 5000;
	/**
	 * Single shared marker instance, compared by identity in showMore and getView;
	 * populateLocationRows updates its quantity.
	 */
	private MoreResults MORE_LOCATION_RESULTS = new MoreResults();
	/**
	 * True while the more-locations dialog is open; getItem then indexes locationsAdapter
	 * directly, so a position in the dialog's list, which that adapter backs, maps to the same
	 * item.
	 */
	private boolean showingMoreLocationResults = false;
	private boolean allowOneCharNames = false;
	private String concatenatedOneCharRestos = null;

	private AlertDialog dialog;

	private static final Location EMPTY_LOCATION = new Location("empty");

	public SearchPlacesAdapter(Context ctx) {
		context = ctx;
		// The location field is still null here; updateLocationBias below sets the real bias on
		// this adapter.
		googleLocationsAdapter = new PlacesAutoCompleteAdapter(ctx, location, biasRadius);
		otAutocompleteAdapter = new AutocompleteAdapter(new AutocompleteViewMapper(context));
		otAutocompleteAdapter.registerDataSetObserver(otAutocompleteObserver);
		googleLocationsAdapter.registerDataSetObserver(googlePlacesObserver);
		locationsAdapter = new LocationsAdapter();
		// Must run before getRecentLocations because it assigns the location field that call
		// reads.
		updateLocationBias();
		recentLocations = getRecentLocations(location != null ? location : EMPTY_LOCATION);
		recentRestaurants = getRecentRestaurants();
		viewMapper = new SearchPlacesViewMapper(ctx);

		// Three slots fit either two search results plus the "more" row, or the current location
		// plus two recents.
		int size = Math.max(3, MAX_RECENT_RESTAURANTS);
		locationRows = new Object[size];
		numLocationRows = 0;

		allowOneCharNames = OpenTableApplication.isFeatureEnabled(ALLOW_ONE_LETTER_RESTAURANT_NAMES, false);
		FeatureConfig featureConfig = OpenTableApplication.getFeatureConfig();
		concatenatedOneCharRestos = featureConfig.getConfiguredValue(ONE_CHAR_RESTOS, String.class);
		// Lowercased once so the filter can match a lowercased single character against it.
		if (!Strings.isEmpty(concatenatedOneCharRestos)) {
			concatenatedOneCharRestos = concatenatedOneCharRestos.toLowerCase();
		}
	}

	/**
	 * For example, with 5 location results in search mode, rows 0 and 1 hold results 0 and 1, row
	 * 2 holds the "more" marker with quantity 3, and numLocationRows is 3; with 1 result there is
	 * a single row and no marker.
	 */
	private void populateLocationRows() {
		if (showingSearchResults) {
			// show the top 2 location results
			int totalLocations = locationsAdapter.getCount();
			int numResults = Math.min(NUM_TOP_LOCATION_RESULTS, totalLocations);
			boolean hasMore = totalLocations > NUM_TOP_LOCATION_RESULTS;
			numLocationRows = numResults + (hasMore ? 1 : 0);
			for (int i = 0; i < numResults; ++i) {
				locationRows[i] = locationsAdapter.getItem(i);
			}
			if (hasMore) {
				locationRows[numLocationRows - 1] = MORE_LOCATION_RESULTS;
				MORE_LOCATION_RESULTS.quantity = totalLocations - NUM_TOP_LOCATION_RESULTS;
			}
		} else {
			// just show recently searched locations
			int numRecent = recentLocations.size();
			numLocationRows = numRecent;
			for (int i = 0; i < numRecent; ++i) {
				locationRows[i] = recentLocations.get(i);
			}
		}
	}

	public void setSpecialItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * Re-reads the cached fix and the recents but does not rebuild the location rows or notify;
	 * that happens on the next publish or data change.
	 */
	public void refresh() {
		updateLocationBias();
		recentLocations = getRecentLocations(location != null ? location : EMPTY_LOCATION);
		recentRestaurants = getRecentRestaurants();
	}

	/**
	 * With no cached fix, the Google bias comes from dimension resources and the OpenTable bias
	 * from LocationDefault; otherwise both use the fix, and Google uses the 5000 radius.
	 */
	private void updateLocationBias() {
		location = LocationHelper.getCachedLocation();
		if (location == null) {
			setGoogleLocationBias();
			setOTLocationBias();
		} else {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			setOTLocationBias(latitude, longitude);
			googleLocationsAdapter.setLocationBias(location, biasRadius);
		}
	}

	private void setOTLocationBias() {
		LocationDefault locationDefault = new LocationDefault();
		otLocationBias = locationDefault.getLocationDefault();
	}

	private void setOTLocationBias(double lat, double lng) {
		otLocationBias = new LatLng(lat, lng);
	}

	private void setGoogleLocationBias() {
		TypedValue val = new TypedValue();
		context.getResources().getValue(R.dimen.default_location_bias_latitude, val, true);
		float lat = val.getFloat();
		context.getResources().getValue(R.dimen.default_location_bias_longitude, val, true);
		float lng = val.getFloat();
		// The default is applied only when either coordinate truncates to a nonzero integer, so a
		// pair such as 0.7 and -0.3 leaves the Google bias unchanged.
		if ((int) lat != 0 || (int) lng != 0) {
			latitude = lat;
			longitude = lng;
			googleLocationsAdapter.setLocationBias(new ManualLocation(lat, lng, "default"), biasRadius);
		}
	}

	public void showMore(MoreResults type) {
		if (type == MORE_LOCATION_RESULTS) {
			showMoreLocationsDialog();
		}
	}

	/**
	 * Stops a pending debounced search and in-flight requests, and closes the dialog if it is
	 * open.
	 */
	public void cancel() {
		handler.removeMessages(START_SEARCH);
		if(otAutocompleteAdapter != null){
			otAutocompleteAdapter.cancelAllRequests();
		}
		GooglePlaces.cancelAllRequests();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public int getCount() {
		int numRestaurants = getRestaurantsCount();
		return numLocationRows + numRestaurants;
	}

	private int getRestaurantsCount() {
		// Recent restaurants may be null when none are stored, which counts as zero.
		return showingSearchResults ? otAutocompleteAdapter
				.getRestaurantsCount() : recentRestaurants != null ? recentRestaurants.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object item;

		if (showingMoreLocationResults) {
			item = locationsAdapter.getItem(position);
		} else if (position < numLocationRows) {
			item = locationRows[position];
		} else {
			// Restaurant positions are offset past the location rows; for example, position 4 with
			// 3 location rows is restaurant 1.
			int adjustedPos = position - numLocationRows;
			item = showingSearchResults ? otAutocompleteAdapter.getRestaurantItem(adjustedPos) :	recentRestaurants.get(adjustedPos);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (showingSearchResults) {
			// In search mode, location rows 0 and 1 mirror locationsAdapter items 0 and 1, so that
			// adapter renders them at the same position.
			if (position < numLocationRows) {
				if (locationRows[position] == MORE_LOCATION_RESULTS) {
					view = viewMapper.mapDataToView(MORE_LOCATION_RESULTS, convertView, parent);
				} else {
					view = locationsAdapter.getView(position, convertView, parent);
				}
			} else {
				int adjustedPos = position - numLocationRows;
				view = otAutocompleteAdapter.getRestaurantView(adjustedPos, convertView, parent);
			}
		} else {
			// In recents mode, every row is rendered by the view mapper according to the item's
			// type.
			view = viewMapper.mapDataToView(getItem(position), convertView, parent);
		}
		return view;
	}

	private void showMoreLocationsDialog() {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		View content = View.inflate(context, R.layout.more_locations_dialog, null);
		ListView list = (ListView) content.findViewById(android.R.id.list);
		list.setAdapter(locationsAdapter);
		list.setOnItemClickListener(itemClickListener);
		TextView header = (TextView) content.findViewById(R.id.more_locations_header);
		header.setText(context.getString(R.string.all_results_for, searchTerm));
		bld.setView(content).setNegativeButton(R.string.close, null);
		dialog = bld.create();
		// The dialog's button is only available after show, so the negative button is styled after
		// this call.
		dialog.show();
		showingMoreLocationResults = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingMoreLocationResults = false;
			}
		});
		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (b != null) {
			b.setTextAppearance(context, R.style.SearchResults_More_CloseButton);
			b.setBackgroundColor(0xFFFFFFFF);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Sorts with the recents time comparator, puts the given location in front, and keeps at most
	 * three entries; with 5 recents that is the given location plus the first two in comparator
	 * order.
	 */
	private static List<Object> getRecentLocations(Location currentLocation) {
		LinkedList<Object> recent = new LinkedList<Object>();
		recent.addAll(RecentsHelper.getRecentLocations());
		Collections.sort(recent, RecentsHelper.getTimeComparator());
		// add current location row to top
		recent.add(0, currentLocation);
		return recent.subList(0, Math.min(recent.size(), SearchPlacesAdapter.MAX_RECENT_LOCATIONS + 1));
	}

	private static List<Restaurant> getRecentRestaurants() {
		// Returns null rather than an empty list when no recents exist.
		List<Restaurant> recent = RecentsHelper.getRecentRestaurants();
		return recent != null && recent.size() > 0 ? recent.subList(0,
				Math.min(recent.size(), SearchPlacesAdapter.MAX_RECENT_RESTAURANTS)) : null;
	}

	private final Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// No background work is done here; publishResults receives the constraint text and
			// does everything on the UI thread.
			return null;
		}

		// Two or more characters always count as valid; a single character counts only if
		// isAllowableOneCharRestoName accepts it, and null or empty never does.
		private boolean haveValidSearchString(String str) {
			boolean isValid = false;
			if (!TextUtils.isEmpty(str)) {
				if (str.length() > 1) {
					isValid = true;
				}
				else {
					isValid = isAllowableOneCharRestoName(str);
				}
			}
			return isValid;
		}

		// For example, with the feature on and a configured list "abc", "A" is accepted and "x" is
		// not; with no list configured, any single character is accepted.
		private boolean isAllowableOneCharRestoName(String str) {
			boolean isValid = false;
			if (allowOneCharNames) {
				// special treatment for 1 character restaurant names - only search if no list is configured
				// or the character is in the configured list
				if (Strings.isEmpty(concatenatedOneCharRestos) || concatenatedOneCharRestos.contains(str.toLowerCase())) {
					isValid = true;
				}
			}
			return isValid;
		}

		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			String searchTerm = constraint != null ? constraint.toString() : null;
			showingSearchResults = haveValidSearchString(searchTerm);
			// Dropping the pending message means only the last text that stays unchanged for 250
			// ms triggers a search.
			handler.removeMessages(START_SEARCH);
			if (showingSearchResults) {
				handler.sendMessageDelayed(handler.obtainMessage(START_SEARCH, searchTerm),
						250L);
			} else {
				otAutocompleteAdapter.cancelAllRequests();
				GooglePlaces.cancelAllRequests();
				// Clearing the stored term lets the same term search again once it becomes valid.
				clearPreviousResults();
			}
			populateLocationRows();
			notifyDataSetChanged();
		}

	};

	private void clearPreviousResults() {
		searchTerm = null;
		locationsAdapter.clear();
	}

	private void doSearch(String searchTerm) {
		// Repeated terms are skipped without regard to case, so going from "Pizza" to "pizza"
		// issues no new request.
		if (this.searchTerm == null || !this.searchTerm.equalsIgnoreCase(searchTerm)) {
			this.searchTerm = searchTerm;
			otAutocompleteAdapter.autocomplete(searchTerm, otLocationBias.latitude, otLocationBias.longitude);
			googleLocationsAdapter.setInput(searchTerm);
			AnalyticsChannel.setGlobalChannel("searchbyname");
		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case START_SEARCH:
				doSearch((String) msg.obj);
				break;
			}
			return true;
		}

	});

	public static class MoreResults {
		public int quantity;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Lists OpenTable locations first and Google predictions after them; with 2 OpenTable and 4
	 * Google items, position 3 is Google item 1.
	 */
	class LocationsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return otAutocompleteAdapter.getLocationsCount() + googleLocationsAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int otLocations = otAutocompleteAdapter.getLocationsCount();
			return position < otLocations ? otAutocompleteAdapter.getLocationItem(position) : googleLocationsAdapter
					.getItem(position - otLocations);
		}

		@Override
		public long getItemId(int position) {
			int otLocations = otAutocompleteAdapter.getLocationsCount();
			return position < otLocations ? otAutocompleteAdapter.getLocationItemId(position) : googleLocationsAdapter
					.getItemId(position - otLocations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int otLocations = otAutocompleteAdapter.getLocationsCount();
			return position < otLocations ? otAutocompleteAdapter.getLocationView(position, convertView, parent)
					: googleLocationsAdapter.getView(position - otLocations, convertView, parent);
		}

		public void clear() {
			googleLocationsAdapter.clear();
			otAutocompleteAdapter.clear();
			notifyDataSetChanged();
		}

	}

	// data observers
	private final DataSetObserver otAutocompleteObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateLocationRows();
			notifyDataSetChanged();
		}
	};

	private final DataSetObserver googlePlacesObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateLocationRows();
			notifyDataSetChanged();
		}
	};

	@Override
	public void onFilterComplete(int count) {
		googlePlacesObserver.onChanged();
	}

}
