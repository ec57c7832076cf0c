/*
 * Connects an action-bar SearchView to a SearchPlacesAdapter so its autocomplete drop-down offers
 * places, locations and restaurants, and turns a picked row into a Listener callback.
 * setSearchMenuItem configures the view and its listeners and must run before close or setFocused,
 * which use the field and menu item without null checks. handleItemClick dispatches on the item's
 * type: Google place predictions first fetch details asynchronously, most other kinds finish at
 * once, and a more-results row expands the list. Each finishing path notifies the listener, then
 * close() cancels the adapter, hides the drop-down and collapses the menu item.
 */
package com.opentable.activities.search;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.LocationAutocomplete;
import com.opentable.dataservices.mobilerest.model.RestaurantAutocomplete;
import com.opentable.googleplaces.GooglePlaces;
import com.opentable.models.ManualLocation;
import com.opentable.models.Restaurant;
import com.opentable.models.googleplaces.PlaceDetails;
import com.opentable.models.googleplaces.Prediction;
import com.opentable.ui.view.SearchView;
import com.opentable.utils.LocationDefault;
import com.opentable.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SearchPlaces {

	public interface Dialog {
		void setLocationSearchFocused();
		void expandSearchDialog();
	}
	
	/**
	 * Every call through listener checks it for null first, so a null Listener is allowed.
	 */
	public interface Listener {
		void onSearchExpand(MenuItem item);
		void onSearchCollapse(MenuItem item);
		void onAutocompleteDismissed(String query);
		void onLocationClick(final ManualLocation loc);
		void onRestaurantClick(final int restaurantId, final String restaurantName);
	}
	
	private final Listener listener;
	private MenuItem searchMenuItem;
	private SearchView.SearchAutoComplete searchInputField;
	private SearchView searchView;
	private SearchPlacesAdapter adapter;
	/**
	 * The same listener serves the text field's rows and the adapter's special items; it resolves
	 * the row position to the adapter item.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleItemClick(adapter.getItem(position));
            
        }
    };
	private Context context;
    
	public SearchPlaces(Context context, View root, Listener listener) {
		this.listener = listener;
		// One adapter is created here and reused for every menu item passed to setSearchMenuItem.
		adapter = new SearchPlacesAdapter(context);
		adapter.setSpecialItemClickListener(itemClickListener);
		this.context = context;
	}
	
	public MenuItem getSearchMenuItem() {
		return searchMenuItem;
	}
	
	public void setSearchMenuItem(MenuItem item) {
		// Reconfigures only when a different item is passed, so repeated calls with the same item
		// don't re-register listeners.
		if(item != searchMenuItem) {
			searchMenuItem = item;
			searchView = (SearchView)searchMenuItem.getActionView();
			// If the item has no action view, nothing is configured and searchInputField keeps its
			// previous value.
			if(searchView != null) {
				Resources res = searchView.getResources();
				searchView.setIconifiedByDefault(true);
				searchView.setQueryHint(res.getString(R.string.search_hint_places));
				searchView.setMaxWidth(res.getDimensionPixelSize(R.dimen.search_input_field_width));
				searchInputField = searchView.getAutoCompleteTextView();
				searchInputField.setAdapter(adapter);
				// Suggestions start after the first typed character.
				searchInputField.setThreshold(1);
				searchInputField.setOnItemClickListener(itemClickListener);
				searchInputField.setDropDownBackgroundResource(R.drawable.search_dropdown_background);
				setDismissListener();
				// Done through reflection; a failure is only printed and the drop-down keeps its
				// normal behavior.
				setDropDownAlwaysVisible(searchInputField, true);
				searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// The adapter is refreshed on each expansion before the listener hears of
						// it; returning true lets the expansion proceed.
						adapter.refresh();
						if (listener != null)
						    listener.onSearchExpand(item);
		                
		                
						return true;
					}
					
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
					    if (listener != null)
						    listener.onSearchCollapse(item);
						return true;
					}
				});
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only hides the keyboard; returning true marks the submit as
                        // handled.
                        searchView.setImeVisibility(false);
                        return true;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the view's own handling.
                        return false;
                    }
                });
				searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus){
                        	// On focus, the keyboard is shown for the focused child and the
                        	// drop-down is opened only if the field is on screen.
                        	View f = view.findFocus();
                        	InputMethodManager lManager = (InputMethodManager)view.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                        	if (lManager != null)
                        		lManager.showSoftInput(f, 0);
                        	if (searchInputField != null && searchInputField.isShown())
                        		searchInputField.showDropDown();
                            
                            
                        }
                        
                    }
                });
				searchView.setOnSearchClickListener(new View.OnClickListener(){
				    @Override
				    public void onClick(View v) {
				        searchView.clearFocus();
				    }
				});
			}
		}
	}
	
	private void setDismissListener(){
	    // AutoCompleteTextView.setOnDismissListener exists from API 17; on older versions no
	    // dismissal callback is registered.
	    if (Build.VERSION.SDK_INT >= 17){
	        searchInputField.setOnDismissListener(new  AutoCompleteTextView.OnDismissListener(){
	            @Override
	            public void onDismiss() {
	                if (listener != null)
	                    listener.onAutocompleteDismissed(searchView.getQuery().toString());
	            }
	        });
	    }
	}
	
	public boolean isDropDownShowing(){
	    
	    return searchInputField != null && searchInputField.isPopupShowing();
	}
	
	public void dismissDropDown(){
	    if (searchInputField != null){
	        searchInputField.dismissDropDown();
	        if (searchView != null){
	            searchView.clearFocus();
	            // Clears the text without submitting it.
	            searchView.setQuery(null, false);
	        }
	    }
	}
	
	public boolean requestFocus() {
	    return searchView != null && searchView.requestFocus();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes only the BACK key-up while the popup is showing; otherwise returns false so the
		// caller handles the key.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && isDropDownShowing()) {
			searchInputField.dismissDropDown();
			return true;
		}
		return false;
	}
	
	/**
	 * Looks the method up on the superclass of the view's runtime class; getMethod finds public
	 * methods, including inherited ones.
	 */
	private static void setDropDownAlwaysVisible(AutoCompleteTextView view, boolean show) {
		try {
			Class<?> c = view.getClass();
			Class<?> autoComplete = c.getSuperclass();
			
			Method m = autoComplete.getMethod("setDropDownAlwaysVisible", boolean.class);
			if(m != null) {
				m.invoke(view, show);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the private mPopup field of the superclass of the view's runtime class and sets the
	 * dismiss listener on that popup.
	 */
	private static void setOnDismissListener(AutoCompleteTextView view, PopupWindow.OnDismissListener listener) {
		try {
			Class<?> c = view.getClass();
			Class<?> autoComplete = c.getSuperclass();
			Field popup = autoComplete.getDeclaredField("mPopup");
			if(popup != null) {
				popup.setAccessible(true);
				ListPopupWindow pw = (ListPopupWindow)popup.get(view);
				
				pw.setOnDismissListener(listener);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	private void handleItemClick(Object item) {
		if(item instanceof Prediction) {
			final Prediction place = (Prediction)item;
			// A prediction carries only a reference, so coordinates come from a details request;
			// finishing happens in the response callback, and a null response or an error leaves
			// the search open.
			GooglePlaces.getPlaceDetails(place.getReference(), new Response.Listener<PlaceDetails>() {
	            @Override
	            public void onResponse(PlaceDetails response) {
	                if (response != null) {
	                    PlaceDetails.Result.Location location = response.result.geometry.location;
	                    finishWithLocation(location.lat, location.lng, response.result.name);
	                }
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                Log.d("Error: " + error.getMessage());
	            }
	        });
		} else if(item instanceof ManualLocation) {
			ManualLocation loc = (ManualLocation)item;
			finishWithLocation(loc.getLatitude(), loc.getLongitude(), loc.getDescription());
		} else if(item instanceof Location) {
			// A Location row stands for the current position, so its coordinates are not used.
			finishWithCurrentLocation();
		} else if(item instanceof Restaurant) {
			Restaurant restaurant = (Restaurant)item;
			finishWithRestaurant(restaurant.getId(), restaurant.getName());
		} else if (item instanceof RestaurantAutocomplete){
		    RestaurantAutocomplete restaurant = (RestaurantAutocomplete)item;
            // parseInt throws NumberFormatException if the autocomplete id is not numeric.
            finishWithRestaurant(Integer.parseInt(restaurant.getId()), restaurant.getName());
		} else if (item instanceof LocationAutocomplete){
		    LocationAutocomplete loc = (LocationAutocomplete)item;
            finishWithLocation(loc.getLatitude(), loc.getLongitude(), loc.getName());
		} else if(item instanceof SearchPlacesAdapter.MoreResults) {
		    // This row expands the list instead of finishing, so the search stays open.
		    adapter.showMore((SearchPlacesAdapter.MoreResults)item);
		}
	}
	
	private void finishWithLocation(double latitude, double longitude, String description) {
	    // Stores the picked coordinates as the default location before notifying; any failure is
	    // printed and ignored.
	    updateDefaultLocation(latitude, longitude);
		if(listener != null) {
			listener.onLocationClick(new ManualLocation(latitude, longitude, description));
		}
		close();
	}
	
	private void finishWithCurrentLocation() {
		if(listener != null) {
			// Null tells the listener to use the current location.
			listener.onLocationClick(null);
		}
		close();
	}
	
	private void updateDefaultLocation(double latitude, double longitude) {
	    try {
	        LocationDefault locationDefault = new LocationDefault();
	        locationDefault.setLocationDefault(new LatLng(latitude, longitude));
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}
	
	private void finishWithRestaurant(final int id, final String name) {
		// The session is updated with the restaurant id before the listener is told.
		OpenTableApplication.updateSession(id);
		if(listener != null) {
			listener.onRestaurantClick(id, name);
		}
		close();
	}
	
	public void close() {
		// Pending adapter work is cancelled before the drop-down is hidden and the action view
		// collapsed.
		adapter.cancel();
		searchInputField.dismissDropDown();
		searchMenuItem.collapseActionView();
	}
	
	public void setFocused() {
		searchInputField.requestFocus();		
		// The keyboard request is posted to run 100 ms later instead of right after requestFocus.
		searchInputField.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInputField, InputMethodManager.SHOW_IMPLICIT);
				
			}
		}, 100);
	}
}
