/*
 * Shows restaurant availability search results as a list and a map for one date, time and party
 * size, around a location taken from a region, a manually picked point or the device's position.
 * onCreate restores state, preferring the saved bundle over the intent extras, picks a location
 * mode and builds the view mapper and SearchAdapter. onPostResume finds the fragments and calls
 * setSearchResults, which either shows stored results or calls loadNextPage to build a
 * FilteredSearchRequest and run it. SearchResultObserver receives the adapter's change
 * notifications and, under searchLock, turns them into results, filter state, counts, messages or
 * a wider-radius retry. The date/time/party popup, the location search action and the refine
 * drawer each change searchTime, partySize, the location fields or filterState, then clear the
 * search state and query again. setSearchResults will not start a search while isSearchInProgress
 * is set.
 */
package com.opentable.activities.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.appcompat.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.activities.NavDrawerActivity;
import com.opentable.activities.restaurant.RestaurantProfileActivity;
import com.opentable.activities.search.refine.RefineResults;
import com.opentable.analytics.adapters.SearchOpenTableAnalyticsAdapter;
import com.opentable.analytics.util.AnalyticsChannel;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.analytics.util.MapExtrasToSupportingData;
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter;
import com.opentable.dataservices.mobilerest.model.FilteredSearchRequest;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;
import com.opentable.dataservices.mobilerest.model.SearchRequest;
import com.opentable.dataservices.mobilerest.model.SearchResult;
import com.opentable.gcm.ReservationDeepLinkLauncher;
import com.opentable.fcm.ReservationDeepLinkProperties;
import com.opentable.googleplaces.Geocoder;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.LocationHelper;
import com.opentable.helpers.RecentsHelper;
import com.opentable.helpers.StartupActivityHelper;
import com.opentable.models.ManualLocation;
import com.opentable.models.Region;
import com.opentable.ui.view.DateTimePartyPicker;
import com.opentable.ui.view.DateTimePartyPickerWindow;
import com.opentable.ui.view.IconDrawable;
import com.opentable.ui.view.IconUtils;
import com.opentable.utils.Log;
import com.opentable.utils.SearchUtil;
import com.opentable.utils.SerializationUtils;
import com.opentable.viewmapper.SearchResultViewMapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchResults extends NavDrawerActivity implements DateTimePartyPicker.OnDateTimePartyChangedListener, SearchPlaces.Listener, SearchPlaces.Dialog {
    /**
     * Transparent drawable that initViews sets as the action bar icon, so no icon is drawn beside
     * the custom title view.
     */
    public static final ColorDrawable HIDDEN_ICON = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Selects which of region, manualLocation or currentLocation drives the search; getLatitude,
     * getLongitude, getLocationDescription, haveSearchLocation and buildSearchRequest all branch
     * on it.
     */
    public static enum LocationMode {REGION, CURRENT_LOCATION, MANUAL_LOCATION};

    /**
     * onSaveInstanceState writes the serialized searchResults to this file and stores only the
     * file name under "searchResults"; initStateFromBundle reads the parcel back from the file
     * named there.
     */
    private static final String SEARCHRESULTS_FILE = "searchresults";
    private static final String EXTRA_CURRENT_PAGE = "current-page";
    private static final String EXTRA_SEARCH_REQUEST = "search-request";
    /**
     * Provider stamped on the ManualLocation that setNewGeoSearch builds from the map's centre.
     */
    private static final String PROVIDER_MAP = "user-selected-map-location";
    private static final String STATE_SHOWING_LIST = "showing-list";

    /**
     * Static, so every instance of this activity shares one helper; it receives the onCreate,
     * onStart, onStop, onPause, onResume and onSaveInstanceState calls.
     */
    private static StartupActivityHelper startupActivityHelper = new StartupActivityHelper();

    /**
     * Null until onCreateOptionsMenu runs; onPrepareOptionsMenu returns false for a null menu and
     * setMenuItemsVisible skips it, so refresh calls made earlier do nothing.
     */
    private Menu optionsMenu;
    private MenuItem searchMenuItem;
    /**
     * Filled from a string resource in onCreate and used in onPostResume to find the map fragment.
     */
    private String MAP_TAG;

    private SearchOpenTableAnalyticsAdapter analytics;

    /**
     * Null until onCreate chooses a mode; setLocationMode is the only writer and also reports the
     * choice to analytics.
     */
    private LocationMode locationMode;
    private Region region;
    private ManualLocation manualLocation;
    private Location currentLocation;

    private SearchAdapter adapter;
    private SearchResultViewMapper viewMapper;
    private LocationHelper locationHelper;

    private RefineResults refineResultsDialog;
    /**
     * Null until buildSearchRequest creates a default or a bundle restores one. updateFilterState
     * replaces it after each result set and carries the user's options over. resetFilterState
     * clears it but keeps the object, and onSearchCollapse keeps the filter drawer locked while it
     * is null.
     */
    FilterState filterState;

    private IconDrawable filterOnIcon;
    private IconDrawable filterOffIcon;
    private IconDrawable mapIcon;
    private IconDrawable listIcon;
    private IconDrawable searchIcon;
    /**
     * "Done" text that becomes the action view of the apply-refine item; its click closes the
     * filter drawer, and onDrawerClosed then applies the chosen filters.
     */
    private TextView applyRefineAction;

    private TextView actionBarTitle;
    private TextView actionBarSubtitle;

    /**
     * Found only in portrait layouts and null otherwise; updateContentTitle, updateContentSubtitle
     * and updateResultsCount choose between these and the action bar views based on portrait.
     */
    private TextView overlayTitle;
    private TextView overlaySubtitle;
    private TextView overlayCount;

    private View titleView;
    private View scrim;

    /**
     * Number of result pages already loaded. loadNextPage asks for currentPage + 1,
     * handleSearchSuccess increments it, and clearSearchState resets it to 0. For example, a fresh
     * state of 0 requests page 1, and a successful reply leaves it at 1.
     */
    int currentPage = 0;
    /**
     * Built lazily by loadNextPage and reused for later pages; clearing it forces the next search
     * to be rebuilt from the current location, time and filters.
     */
    private FilteredSearchRequest searchRequest;
    public SearchResult searchResults;

    /**
     * Changed in place with setTime by the picker's dismiss listener and by locationChanged, so a
     * caller holding the Date returned by getSearchTime sees those changes.
     */
    private Date searchTime;
    private int partySize;

    /**
     * searchLock makes the check-and-start in setSearchResults atomic with the observer's
     * handling. isSearchInProgress is set by loadNextPage and cleared in the observer's finally
     * block and in onPause.
     */
    private final Object searchLock = new Object();
    private boolean isSearchInProgress = false;

    /**
     * Created with the activity on the main thread. retryingWithDistanceBackOff posts its retry
     * here so that it runs after the observer's finally block has cleared isSearchInProgress;
     * otherwise setSearchResults would return without searching.
     */
    final Handler handler = new Handler();

    private SearchListFragment listFragment;
    private MapSearchResultsFragment mapFragment;

    /**
     * Read once in onCreate; it chooses between the overlay and action bar text views and, with
     * the tablet flag, sets mapAlwaysVisible.
     */
    private boolean portrait;

    /**
     * Rebuilt by initDtpControl from initViews and onRestart; onStop dismisses it without its
     * listener and drops it when it is showing.
     */
    private DateTimePartyPickerWindow dtp;
    private TextView dtpButton;
    private View dtpControl;

    /**
     * Which fragment is shown when the map is not always visible; toggleMap flips it, the back key
     * returns from the map to the list, and it is saved under STATE_SHOWING_LIST.
     */
    private boolean showingList = true;

    /**
     * Set once a fresh location request has been issued; from then on startSearchCurrentLocation
     * accepts any last known location instead of only a non-stale one.
     */
    private boolean locationRequested = false;
    private SearchResultObserver observer;

    /**
     * True in portrait or on tablets; then both fragments stay shown, the map/list menu item is
     * removed and onPostResume hides neither fragment.
     */
    private boolean mapAlwaysVisible = true;

    private String refId;
    private IconDrawable largeMapIcon = null;
    private SearchPlaces searchPlaces;
    private AlertDialog dialog;

    /**
     * Set when the search action is tapped while the picker is open, so dtpOnDismiss ignores the
     * picker values. onSearchCollapse or locationChanged, whichever clears the flag first, applies
     * them later.
     */
    private boolean delayDTPChanges = false;

    /**
     * Taken from the extras unless the activity was relaunched from history; onResume starts the
     * reservation details screen, clears it and skips connecting the location helper that time.
     */
    private ReservationDeepLinkProperties resoDeepLinkProps = null;

    /**
     * Compares the picker's values with searchTime and partySize and acts only when either
     * differs. For example, a picker at the same time but party 2, while partySize is 4, starts a
     * new search for 2 and stores both values as the application-wide defaults. The search action
     * is collapsed whether or not anything changed.
     */
    private final PopupWindow.OnDismissListener dtpOnDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (!delayDTPChanges) {
                long newSearchTime = dtp.getDateTime();
                int newPartySize = dtp.getPartySize();
                boolean changed = newSearchTime != searchTime.getTime() || newPartySize != partySize;
                if (changed) {
                    // Search time or party size has changed, so invalidate
                    // search results because they are no longer valid.
                    searchTime.setTime(newSearchTime);
                    partySize = newPartySize;
                    // Nulls searchRequest and resets currentPage, so the loadNextPage below builds
                    // a new request for page 1 with the new time and party size.
                    clearSearchState();
                    setDTPActionButton(searchTime.getTime(), partySize, true);
                    loadNextPage();
                    OpenTableApplication.setGlobalSearchTime(searchTime);
                    OpenTableApplication.setGlobalPartySize(partySize);
                    OpenTableApplication.trackSessionMultiSearch();
                }
                searchPlaces.getSearchMenuItem().collapseActionView();
            }
        }
    };

    /**
     * Analytics and the startup helper are set up before super.onCreate. Views and the picker must
     * exist before the location is resolved, and the location must be resolved before the view
     * mapper is set up, since configureViewMapper needs coordinates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        analytics = new SearchOpenTableAnalyticsAdapter();
        startupActivityHelper.onCreate(this, analytics);
        getWindow().setFormat( PixelFormat.RGBA_8888 );

        super.onCreate(savedInstanceState);
        MAP_TAG = getString(R.string.tag_map_fragment);

        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // A saved bundle wins over the launch extras, so a recreated activity gets back its own
        // results, page, filters and view choice.
        Bundle args = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        initStateFromBundle(args);

        initViews();
        createMenuAssets();

        Region lastRegion = RecentsHelper.getLastSearchRegion();
        ManualLocation lastLocation = RecentsHelper.getLastSearchLocation();

        // With no mode chosen yet, the last searched region wins, then the last manual location,
        // then the device location.
        if(locationMode == null) {
            if(lastRegion != null) {
                setLocationMode(LocationMode.REGION);
            } else if(lastLocation != null) {
                setLocationMode(LocationMode.MANUAL_LOCATION);
            } else {
                setLocationMode(LocationMode.CURRENT_LOCATION);
            }
        }

        if(locationMode == LocationMode.REGION) {
            region = lastRegion;
        } else if(locationMode == LocationMode.MANUAL_LOCATION) {
            manualLocation = lastLocation;
        } else {
            // In device-location mode a cached fix replaces the saved one. When the two lie within
            // the 200 threshold passed to sameLocation, the saved description is moved onto the
            // cached fix; otherwise the stored results belong to another place and are cleared.
            if(args != null) {
                currentLocation = args.getParcelable("currentLocation");
            }
            Location cachedLocation = LocationHelper.getCachedLocation();
            if (cachedLocation != null) {
                if (LocationHelper.sameLocation(cachedLocation, currentLocation, 200)) {
                    if (currentLocation != null) {
                        LocationHelper.setDescription(cachedLocation, LocationHelper.getDescription(currentLocation));
                    }
                } else {
                    clearSearchState();
                }
                currentLocation = cachedLocation;
                Log.d("Using cached location " + cachedLocation);
            }
            // Stored results are kept only if the coordinates of their request still match the
            // current fix within the same threshold; coordinates that fail to parse also discard
            // them.
            if (searchResults != null && searchRequest != null && currentLocation != null) {
                try {
                    double savedLatitude = Double.parseDouble(searchRequest.getLatitude());
                    double savedLongitude = Double.parseDouble(searchRequest.getLongitude());
                    double currentLatitude = currentLocation.getLatitude();
                    double currentLongitude = currentLocation.getLongitude();
                    if (!LocationHelper.sameLocation(savedLatitude, savedLongitude, currentLatitude, currentLongitude, 200)) {
                        clearSearchState(); // changed location as user navigated away
                    }
                } catch (NumberFormatException x) {
                    clearSearchState();
                }
            }
        }

        // Until a location is known, getLatitude and getLongitude return NaN, and that is what the
        // view mapper receives here.
        viewMapper = new SearchResultViewMapper(this);
        adapter = new SearchAdapter(viewMapper);

        double latitude = getLatitude();
        double longitude = getLongitude();
        configureViewMapper(searchTime, latitude, longitude, this.showingPromoted());

        // Relies on initViews having already created the picker, since the label is formatted by
        // dtp.
        setDTPActionButton(searchTime.getTime(), partySize, true);
        updateContentTitle(getLocationDescription());

        // Opening the right drawer builds or reattaches the refine fragment. Closing it copies the
        // chosen values into filterState and calls setSearchResults, which searches again if the
        // values changed. When a drawer settles, the menu is refreshed and the titles are blanked
        // while a drawer is open, or restored from the location and date label when none is.
        drawerListener = new DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.right_drawer) {
                    refineResults();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getId() == R.id.right_drawer) {
                    if(refineResultsDialog != null) {
                        analytics.recordRefinedResults();
                        refineResultsDialog.assignFilterValues();
                        filterState = refineResultsDialog.getFilterState();
                        setSearchResults();
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE) {
                    onPrepareOptionsMenu(optionsMenu);
                    if (drawerLayout.isDrawerVisible(Gravity.START)) {
                        updateActionBarTitle(null);
                        updateActionBarSubtitle(null);
                    } else if (drawerLayout.isDrawerVisible(Gravity.END)) {
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        updateActionBarTitle(null);
                        updateActionBarSubtitle(null);
                    } else {
                        updateContentTitle(getLocationDescription());
                        updateContentSubtitle(dtpButton.getText());
                        drawerToggle.setDrawerIndicatorEnabled(true);
                    }
                }
            }
        };

        this.setMainContentView(findViewById(R.id.search_fragment_container));

        // Analytics data starts from the launch intent's extras and adds this search's dates,
        // party size, region and coordinates; GPS use is reported whenever no region is set.
        AnalyticsSupportingData supportingData = MapExtrasToSupportingData.getSupportingData(getIntent());
        MapExtrasToSupportingData.setDates(supportingData, searchTime, new Date());
        supportingData.setPartySize(Integer.toString(partySize));
        supportingData.setRegion(region);
        supportingData.setLatitude(String.valueOf(latitude));
        supportingData.setLongitude(String.valueOf(longitude));
        supportingData.setUseGps(region == null);

        analytics.setSupportingData(supportingData);
    }

    /**
     * Reloads results, time, party size, page, filters and deep-link data from the new extras;
     * views and the location mode are left as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        initStateFromBundle(args);
    }

    /**
     * onStop may have dropped the picker, so it is rebuilt here; its click target can only be
     * rebound once the menu has created searchMenuItem.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        initDtpControl();
        if(searchMenuItem != null) {
            setDtpClickTarget();
        }
    }

    /**
     * Each drawable and the apply action view is created only once, so repeated calls keep the
     * same instances.
     */
    private void createMenuAssets() {
        Resources res = getResources();
        if(filterOnIcon == null) {
            filterOnIcon = IconDrawable.inflate(res, R.xml.ic_filter_fill);
        }
        if(filterOffIcon == null) {
            filterOffIcon = IconDrawable.inflate(res, R.xml.ic_filter);
        }
        if(searchIcon == null) {
            searchIcon = IconDrawable.inflate(res, R.xml.ic_search);
        }
        if(mapIcon == null) {
            mapIcon = IconDrawable.inflate(res, R.xml.ic_map);
        }
        if(listIcon == null) {
            listIcon = IconDrawable.inflate(res, R.xml.ic_list);
        }
        if (applyRefineAction == null) {
            // Build up the action view for apply refine text
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            applyRefineAction = (TextView) inflater.inflate(R.layout.action_bar_text_view, null);
            SpannableString spannedText = IconUtils.prependIconResourceToText(this, R.string.icon_checkmark,
                    getString(R.string.done), getResources().getColor(R.color.dark_actionbar_icon_color));
            applyRefineAction.setText(spannedText);

            applyRefineAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFilterDrawerOpen()) {
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                }
            });
        }
    }

    /**
     * A new observer is registered on every start and unregistered in onStop, so results arriving
     * while stopped are not handled.
     */
    @Override
    public void onStart() {
        super.onStart();
        startupActivityHelper.onStart();
        observer = new SearchResultObserver();
        adapter.registerDataSetObserver(observer);

        analytics.recordDefaultEvent();
    }

    /**
     * The dismiss listener is removed before dismissing, so stopping does not run dtpOnDismiss and
     * start a search. Pending adapter requests are cancelled.
     */
    @Override
    protected void onStop() {
        if (dtp != null && dtp.isShowing()) {
            dtp.setOnDismissListener(null);
            dtp.dismissImmediately();
            dtp = null;
        }
        super.onStop();
        startupActivityHelper.onStop();
        if(adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.cancelAllRequests();
            observer = null;
        }
    }

    /**
     * Clearing isSearchInProgress lets setSearchResults start a search again after resume. The
     * location helper is disconnected and released here and recreated in onResume when the mode is
     * device location.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isSearchInProgress = false;
        if(dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        if(locationHelper != null) {
            locationHelper.disconnect();
            locationHelper.release();
            locationHelper = null;
        }
        startupActivityHelper.onPause(this);
    }

    /**
     * A pending reservation deep link takes precedence; in that case the location helper is not
     * created or connected during this resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startupActivityHelper.onResume(this);
        if (resoDeepLinkProps != null) {
            startReservationDetails();
        } else {
            if(locationMode == LocationMode.CURRENT_LOCATION && locationHelper == null) {
                locationHelper = new LocationHelper(this);
            }
            if(locationHelper != null) {
                locationHelper.connect();
            }
        }
    }

    private void startReservationDetails() {
        ReservationDeepLinkLauncher dl = new ReservationDeepLinkLauncher(this);
        dl.start(resoDeepLinkProps);

        resoDeepLinkProps = null;
    }

    /**
     * If a drawer comes back open after recreation, the titles start blank as onDrawerStateChanged
     * would leave them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(this.isNavDrawerOpen() || isFilterDrawerOpen()) {
            updateActionBarTitle(null);
            updateActionBarSubtitle(null);
        }
    }

    /**
     * Fragments are looked up here because the FragmentManager has recreated them by now;
     * locationChanged also calls this method directly to refresh the references and start a search
     * through setSearchResults.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        FragmentManager fmgr = getSupportFragmentManager();

        listFragment = (SearchListFragment) fmgr.findFragmentById(R.id.search_list_fragment);
        mapFragment = (MapSearchResultsFragment) fmgr.findFragmentByTag(MAP_TAG);
        refineResultsDialog = (RefineResults) fmgr.findFragmentByTag(REFINE_DIALOG_TAG);

        if (!mapAlwaysVisible) {
            // Fragments were just recreated by FragmentManager. Since the list fragment
            // is shown by default, we need to hide the map if that's the current state.
            getSupportFragmentManager().beginTransaction().hide(showingList ? mapFragment : listFragment).commit();
        }

        setSearchResults();
    }

    /**
     * Inflates the layout and wires the title views, the location search, the date/time/party
     * button, its popup and the scrim. It must run before anything that reads these views or dtp.
     */
    private void initViews() {
        setContentView(R.layout.search_results);

        ViewGroup fragmentHost = (ViewGroup) findViewById(R.id.search_fragment_container);
        fragmentHost.requestTransparentRegion(fragmentHost);

        // Portrait or tablet layouts keep the map visible next to the list; otherwise the user
        // toggles between them.
        mapAlwaysVisible = portrait || getResources().getBoolean(R.bool.is_tablet);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setIcon(HIDDEN_ICON);
        actionBar.setCustomView(R.layout.search_title);
        titleView = actionBar.getCustomView();

        actionBarTitle = (TextView) titleView.findViewById(android.R.id.title);
        actionBarSubtitle = (TextView) titleView.findViewById(android.R.id.text2);

        if (portrait) {
            overlayTitle = (TextView) findViewById(R.id.overlay_title);
            overlaySubtitle = (TextView) findViewById(R.id.overlay_subtitle);
            overlayCount = (TextView) findViewById(R.id.overlay_count);
        }

        // This activity is both the SearchPlaces listener and its dialog host, receiving the
        // expand, collapse, location and restaurant callbacks below.
        searchPlaces = new SearchPlaces(this, findViewById(android.R.id.content), this);

        dtpButton = (TextView) findViewById(R.id.dtp_button);
        dtpControl = findViewById(R.id.dtp_extent);
        final View dtpAnchor = findViewById(R.id.dtp_anchor);

        // Does nothing while dtp is null, such as between onStop dropping it and onRestart
        // rebuilding it.
        dtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dtp != null) {
                    dtp.showAsDropDown(dtpAnchor, 0, 0);
                }
            }
        });

        // The calendar icon is sized from the button text, for example 20 px text gives an 18 px
        // icon.
        IconDrawable icon = IconDrawable.inflate(getResources(), R.xml.ic_calendar_blank);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(0.9f*dtpButton.getTextSize());
        dtpButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        initDtpControl();

        scrim = findViewById(R.id.search_scrim);
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the drop down if it is showing, else close the search action.
                if (searchPlaces.isDropDownShowing()) {
                    searchPlaces.dismissDropDown();
                } else {
                    searchPlaces.close();
                }
            }
        });
    }

    /**
     * Creates a fresh picker seeded from the current searchTime and partySize, with live changes
     * going to onDateTimePartyChanged and dismissal to dtpOnDismiss.
     */
    private void initDtpControl() {
        dtp = new DateTimePartyPickerWindow(this);
        dtp.setBackgroundDrawable(null);
        dtp.setDateTime(searchTime.getTime());
        dtp.setPartySize(partySize);
        dtp.setDayMonthFormat(getString(R.string.format_date_sort_date));
        dtp.setUse24HourFormat(DomainHelper.use24HourFormat());
        dtp.setOnDateTimePartyChangedListener(this);
        dtp.setOnDismissListener(dtpOnDismiss);
    }

    /**
     * Formats the time and party size with the picker. Live picker changes pass false so only the
     * button follows the picker, and the subtitle changes only once the values are committed.
     */
    private void setDTPActionButton(long datetime, int party, boolean updateSubtitle) {
        String dtpText = dtp.friendlyFormat(datetime, party) ;
        if(dtpButton != null && dtp != null) {
            dtpButton.setText(dtpText);
        }

        if(updateSubtitle) {
            updateContentSubtitle(dtpText);
        }
    }

    /**
     * Empties the adapter and drops results, request and page count, so the next loadNextPage
     * builds a new request and asks for page 1.
     */
    private void clearSearchState() {
        if(adapter != null) {
            adapter.setResults(new SearchResult());
        }

        if (searchResults != null) {
            searchResults.setResults(null);
        }
        searchResults = null;
        searchRequest = null;
        currentPage = 0;
    }

    /**
     * Clears the selections, then refreshes the menu so the refine icon shows the unfiltered
     * state.
     */
    private void resetFilterState() {
        // Do NOT null out the filterState object. It is important to keep the option values.
        if(filterState != null) {
            filterState.clear();
        }
        onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * Results are read from the file whose name the bundle carries. Time and party size come from
     * the bundle, falling back to the application-wide values, and a time already in the past is
     * replaced by the default reservation time. For example, a saved search for one hour ago
     * restarts at the default time. Page, filters, request, referral id and view choice are only
     * restored when a bundle exists.
     */
    private void initStateFromBundle(Bundle args) {
        String filename = null;
        if (args != null) {
            filename = args.getString("searchResults");
        }
        if (filename != null) {
            Parcel parcel = SerializationUtils.readFromFile(filename);
            if (parcel != null) {
                searchResults = parcel.readParcelable(getClass().getClassLoader());
            }
        }

        //preserve prepopulated search times and party size
        if(args != null) {
            partySize = args.getInt("partySize", OpenTableApplication.getGlobalPartySize());
            searchTime = (Date) args.getSerializable("searchTime");
            if (searchTime == null) searchTime = OpenTableApplication.getGlobalSearchTime();
        } else {
            searchTime = OpenTableApplication.getGlobalSearchTime();
            partySize = OpenTableApplication.getGlobalPartySize();
        }

        // Check search time; if already past current time, use the default next reservation time
        if (searchTime.getTime() < System.currentTimeMillis()) {
            searchTime = SearchUtil.getDefaultReservationTime();
        }

        if(args != null) {
            currentPage = args.getInt(EXTRA_CURRENT_PAGE, 0);
            filterState = args.getParcelable("filter-state");
            searchRequest = args.getParcelable(EXTRA_SEARCH_REQUEST);
            refId = args.getString("reservationReferralId");
            showingList = args.getBoolean(STATE_SHOWING_LIST, true);
        }

        // The history check reads the activity's own intent even when the values came from saved
        // state.
        if (args != null) {
            Intent intent = getIntent();
            boolean fromHistory = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
            // do not launch the reservation details screen when relaunched from history
            if (!fromHistory) {
                resoDeepLinkProps = args.getParcelable("resoDeepLinkProps");
            }
        }
    }

    /**
     * Results are written to a file with only its name in the bundle; initStateFromBundle and
     * onCreate read back everything stored here, including currentLocation, which onCreate
     * compares with the cached fix.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startupActivityHelper.onSaveInstanceState(outState);

        if (searchResults != null) {
            SerializationUtils.writeToFile(searchResults, SEARCHRESULTS_FILE);
            outState.putString("searchResults", SEARCHRESULTS_FILE);
        }
        outState.putParcelable("currentLocation", currentLocation);
        outState.putInt(EXTRA_CURRENT_PAGE, currentPage);
        outState.putString("reservationReferralId", refId);
        outState.putParcelable("filter-state", filterState);
        outState.putParcelable(EXTRA_SEARCH_REQUEST, searchRequest);
        outState.putString("reservationReferralId", refId);
        outState.putBoolean(STATE_SHOWING_LIST, showingList);
    }

    /**
     * Portrait writes to the overlay and landscape to the action bar; a null title shows the app
     * name instead.
     */
    private void updateContentTitle(CharSequence title) {
        TextView titleView = portrait ? overlayTitle : actionBarTitle;
        if(title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.app_name);
        }
    }

    /**
     * A null subtitle hides the view instead of leaving old text; any other value shows it again.
     */
    private void updateContentSubtitle(CharSequence subtitle) {
        TextView subtitleView = portrait ? overlaySubtitle : actionBarSubtitle;

        if(subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always writes to the action bar view, even in portrait; the drawer logic uses it with null
     * to blank the bar.
     */
    public void updateActionBarTitle(CharSequence title) {
        actionBarTitle.setText(title);
    }

    /**
     * Only hides the view for null; showing it again happens through updateContentSubtitle in
     * landscape.
     */
    public void updateActionBarSubtitle(CharSequence subtitle) {
        actionBarSubtitle.setText(subtitle);
        if(subtitle == null) {
            actionBarSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the portrait count view exists. A null result or a total of zero hides
     * it; for example, 12 available shows the plural string formatted with 12.
     */
    private void updateResultsCount(SearchResult result) {
        if(overlayCount != null) {
            int count = (result == null) ? 0 : result.getTotalAvailable();
            overlayCount.setVisibility( (count > 0) ? View.VISIBLE : View.GONE );
            if (count > 0) {
                overlayCount.setText(getResources().getQuantityString(R.plurals.search_results_count, count, count));
            }
        }
    }

    /**
     * Keeps the menu for later refreshes, hands the search item to SearchPlaces and, when the map
     * is always visible, removes the map/list toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_results_menu, menu);

        menu.findItem(R.id.menu_search).setIcon(searchIcon);
        menu.findItem(R.id.menu_apply_refine).setActionView(applyRefineAction);

        if (mapAlwaysVisible) {
            menu.removeItem(R.id.menu_map);
        } else {
            menu.findItem(R.id.menu_map).setIcon(mapIcon);
        }

        searchMenuItem = menu.findItem(R.id.menu_search);
        searchPlaces.setSearchMenuItem(searchMenuItem);

        setTitleClickListeners();
        return true;
    }

    /**
     * In landscape the whole custom title opens the location search; in portrait the overlay title
     * and subtitle do.
     */
    private void setTitleClickListeners() {
        if (!portrait) {
            titleView.setOnClickListener(onSearchClickListener);
        } else {
            overlayTitle.setOnClickListener(onSearchClickListener);
            overlaySubtitle.setOnClickListener(onSearchClickListener);
        }
    }

    /**
     * Called directly from many places to refresh icons and visibility, hence the null guard for
     * calls before the menu exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        super.onPrepareOptionsMenu(menu);

        // The toggle shows the view it switches to, so the map icon appears while the list is
        // showing.
        MenuItem mapItem = menu.findItem(R.id.menu_map);
        if(mapItem != null) {
            mapItem.setIcon(showingList ? mapIcon : listIcon);
            mapItem.setTitle(showingList ? R.string.menuitem_map_view : R.string.menuitem_list_view);
        }

        MenuItem refine = menu.findItem(R.id.menu_refine);
        if(refine != null) {
            boolean filtersSelected = filterState != null && filterState.filtersSelected();
            refine.setIcon(filtersSelected ? filterOnIcon : filterOffIcon);
        }

        // Hide menu items related to search results when navigation drawer is open.
        setMenuItemsVisible(menu, !isDrawerVisible());

        // The apply action shows only while the filter drawer is open; while it is hidden, the
        // loop above has already hidden every item.
        MenuItem applyRefineItem = menu.findItem(R.id.menu_apply_refine);
        if (isFilterDrawerOpen()) {
            if (applyRefineItem != null) {
                applyRefineItem.setActionView(applyRefineAction);
                applyRefineItem.setVisible(true);
            }
        } else {
            if (applyRefineItem != null) {
                applyRefineItem.setVisible(false);
            }
        }
        setDtpClickTarget();
        return true;
    }

    /**
     * Tapping the search action while the picker is open sets delayDTPChanges before dismissing,
     * so dtpOnDismiss skips its comparison and the values wait until the location search ends.
     */
    private void setDtpClickTarget() {
        dtp.setClickTarget(searchMenuItem.getActionView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss without acting on the date/time/party changes.
                delayDTPChanges = true;
                dtp.dismiss();
                searchPlaces.requestFocus();
            }
        });
    }

    /**
     * Applies the same visibility to every item, including ones that onPrepareOptionsMenu later
     * shows again.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible) {
        if(menu != null) {
            int numMenuItems = menu.size();
            for(int i = 0 ; i < numMenuItems; i++) {
                menu.getItem(i).setVisible(visible);
            }
        }
    }

    /**
     * The refine item returns false while the filter drawer is locked, which happens during a
     * search and while no filter state exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            closeDrawers();
            handled = super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_refine) {
            if(isFilterDrawerUnlocked()) {
                closeDrawers();
                drawerLayout.openDrawer(Gravity.END);
            } else {
                return false;
            }
        } else if (itemId == R.id.menu_map) {
            toggleMap();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void expandSearchDialog() {
        searchMenuItem.expandActionView();
    }

    @Override
    public void setLocationSearchFocused() {
        searchPlaces.setFocused();
    }

    /**
     * Back first goes to the location search; the activity handles it only when that search does
     * not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Let the location search handle the back key first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchPlaces.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the map is showing, back returns to the list before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if(!showingList) {
            toggleMap();
        } else {
            super.onBackPressed();
        }
    }

    public ListView getListView() {
        return listFragment != null ? listFragment.getListView() : null;
    }

    public boolean isMapAlwaysVisible() {
        return mapAlwaysVisible;
    }

    public int getPartySize() {
        return partySize;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    /**
     * A manual location supplies its own latitude; device mode supplies the current fix when one
     * exists; region mode and a missing fix give NaN. Manual mode needs manualLocation to be set.
     */
    public double getLatitude() {
        return locationMode == LocationMode.MANUAL_LOCATION ? manualLocation.getLatitude()
                : ((locationMode == LocationMode.CURRENT_LOCATION) && (currentLocation != null) ? currentLocation.getLatitude() : Double.NaN);
    }

    public double getLongitude() {
        return locationMode == LocationMode.MANUAL_LOCATION ? manualLocation.getLongitude()
                : ((locationMode == LocationMode.CURRENT_LOCATION) && (currentLocation != null) ? currentLocation.getLongitude() : Double.NaN);
    }

    /**
     * May start an asynchronous reverse geocode whose result later replaces the title. Meanwhile a
     * manual location returns its possibly empty description, and device mode returns the "current
     * location" string.
     */
    protected String getLocationDescription() {
        String desc = null;
        if (locationMode == LocationMode.REGION) {
            desc = region.getName();
        } else if (locationMode == LocationMode.MANUAL_LOCATION) {
            desc = manualLocation.getDescription();
            if(TextUtils.isEmpty(desc)) {
                getDescriptionForCoords(manualLocation);
            }
        } else  {
            desc = LocationHelper.getDescription(currentLocation);
            if (desc == null) {
                if (currentLocation != null) {
                    getDescriptionForCoords(currentLocation);
                }
                desc = getString(R.string.current_location);
            }
        }
        return desc;
    }

    private static final String REFINE_DIALOG_TAG = "refineDialogTag";

    /**
     * The first opening adds the refine fragment to the right drawer. Later openings reattach it
     * if needed and pass in the current filter state, but only when the last results had entries.
     */
    private void refineResults() {
        boolean isGeoSearch = locationMode != LocationMode.REGION;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(refineResultsDialog == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            refineResultsDialog = RefineResults.newInstance(filterState, isGeoSearch);
            fragmentTransaction.add(R.id.right_drawer, refineResultsDialog, REFINE_DIALOG_TAG);
            fragmentTransaction.commit();
        }
        else {
            if ( refineResultsDialog.isDetached() ) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.attach(refineResultsDialog);
                fragmentTransaction.commit();
            }
            if (searchResults != null && searchResults.getTotal() > 0) {
                refineResultsDialog.setFilterState(filterState);
            }
        }
    }

    /**
     * The map is given the latest data before it is shown. showingList flips after the commit, and
     * the menu refresh then swaps the toggle's icon and title.
     */
    private void toggleMap() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (showingList) {
            ft.hide(listFragment);
            mapFragment.pokeMapData();
            ft.show(mapFragment);
            analytics.recordMapView();
        } else {
            ft.hide(mapFragment);
            ft.show(listFragment);
        }

        ft.commit();
        showingList = !showingList;
        onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * Fades in from transparent over 200 ms. Clearing the listener stops the one set by
     * hideDTPControl from hiding the control when this animation ends.
     */
    private void showDTPControl() {
        dtpControl.setAlpha(0);
        dtpControl.setVisibility(View.VISIBLE);
        dtpControl.animate().alpha(1).setDuration(200).setListener(null);
        dtpButton.setEnabled(true);
    }

    /**
     * The button is disabled at once; after the fade the control is removed from layout and its
     * alpha reset so the next show starts cleanly.
     */
    private void hideDTPControl() {
        dtpButton.setEnabled(false);
        dtpControl.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dtpControl.setVisibility(View.GONE);
                dtpControl.setAlpha(1);
            }
        });
    }

    /**
     * Only the button label follows live picker changes; the search values change when the popup
     * is dismissed.
     */
    @Override
    public void onDateTimePartyChanged(DateTimePartyPicker view, int party, long dateTime) {
        setDTPActionButton(dateTime, party, false);
    }

    /**
     * While the location search is open, both drawers are locked, the scrim and the date control
     * are shown and every menu item is hidden.
     */
    @Override
    public void onSearchExpand(MenuItem item) {
        lockNavDrawer(true);
        lockFilterDrawer(true);
        showScrim();

        showDTPControl();
        setMenuItemsVisible(optionsMenu, false);
    }

    /**
     * If the search action was tapped while the picker was open, the delayed picker values are
     * applied now. The flag is cleared first so dtpOnDismiss actually compares them.
     */
    @Override
    public void onSearchCollapse(MenuItem item) {
        if (delayDTPChanges) {
            delayDTPChanges = false;
            dtpOnDismiss.onDismiss();
        }
        hideDTPControl();
        hideScrim();

        lockNavDrawer(false);
        lockFilterDrawer(filterState == null); // keep locked while there is no filter state

        onPrepareOptionsMenu(optionsMenu);

        haveSearchLocation(); // Start the geolocation search if necessary
    }

    /**
     * A pending device-location request is cancelled so a late fix cannot start a search for the
     * old mode. A null location switches to device-location mode.
     */
    @Override
    public void onLocationClick(ManualLocation loc) {
        cancelPendingLocationRequest();
        manualLocation = loc;
        region = null;
        if (manualLocation != null) {
            RecentsHelper.setRecentLocation(manualLocation);
            setLocationMode(LocationMode.MANUAL_LOCATION);
            currentLocation = null;
        } else {
            setCurrentLocationMode();
        }
        OpenTableApplication.trackSessionMultiSearch();
        locationChanged();
    }

    /**
     * A name search records the chosen name; any other channel is switched to the
     * single-restaurant channel before the profile opens.
     */
    @Override
    public void onRestaurantClick(int restaurantId, String restaurantName) {
        String channel = AnalyticsChannel.getGlobalChannel();
        if (channel.equals("searchbyname")) {
            analytics.trackEnterName(restaurantName);
        } else {
            AnalyticsChannel.setGlobalChannel("singlerestaurant");
        }
        startActivity(RestaurantProfileActivity.startWithoutTable(this, restaurantId, restaurantName,
                OpenTableApplication.allowIncentedSearch(restaurantId)));
    }

    @Override
    public void onAutocompleteDismissed(String query) {
        analytics.searchTerm(query);
    }

    private void cancelPendingLocationRequest() {
        if (locationHelper != null) {
            locationHelper.cancelLocationRequest();
        }
    }

    /**
     * A stale cached fix is dropped so haveSearchLocation asks for a new one; when nothing is
     * cached, currentLocation is left as it was.
     */
    private void setCurrentLocationMode() {
        region = null;
        manualLocation = null;
        setLocationMode(LocationMode.CURRENT_LOCATION);

        Location cachedLocation = LocationHelper.getCachedLocation();
        if (cachedLocation != null) {
            if (LocationHelper.isStale(cachedLocation)) {
                currentLocation = null;
            } else {
                currentLocation = cachedLocation;
                Log.d("Using cached location " + cachedLocation);
            }
        }
    }

    /**
     * Each call also sets the global analytics channel and records either a current-location or a
     * selected-location search.
     */
    private void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
        AnalyticsChannel.setGlobalChannel(locationMode);
        if (locationMode.equals(LocationMode.CURRENT_LOCATION)) {
            analytics.recordCurrentLocationSearch();
        } else {
            analytics.recordSelectLocationSearch();
        }
    }

    /**
     * Applies picker values held back by delayDTPChanges, then clears results and filter
     * selections and reruns onPostResume, which refreshes fragment references and starts the
     * search.
     */
    private void locationChanged() {
        updateContentTitle(getLocationDescription());
        RecentsHelper.setLastSearchLocation(manualLocation);
        if (delayDTPChanges) {
            delayDTPChanges = false;
            searchTime.setTime(dtp.getDateTime());
            partySize = dtp.getPartySize();
            setDTPActionButton(searchTime.getTime(), partySize, true);
        }
        clearSearchState();
        resetFilterState();
        onPostResume();
    }

    /**
     * Stored results with unchanged filter values are shown directly, or the no-results message
     * when they are empty. Otherwise a search starts under the lock unless one is running, and
     * changed filter values first clear the state so the request is rebuilt with them. Any
     * exception hides the loading view and finishes the activity.
     */
    private void setSearchResults() {
        boolean shouldRequery = filterState != null && filterState.valuesChanged();
        try {
            if(searchResults != null && !shouldRequery) {
                ArrayList<SearchAvailability> availability = searchResults.getResults();
                if(availability != null && availability.size() > 0) {
                    updateFilterState(searchResults);
                    updateResultsCount(searchResults);
                    adapter.setResults(searchResults);
                    if(mapFragment != null) mapFragment.pokeMapData();
                } else {
                    showNoResultsMessage();
                }
            } else {
                synchronized (searchLock) {
                    if(isSearchInProgress) {
                        return;
                    } else {
                        if(shouldRequery) {
                            clearSearchState();
                        }
                        loadNextPage();
                    }
                }
            }
        } catch (Exception x) {
            Log.d(x);
            hideLoadingView();
            finish();
        }
    }

    /**
     * The new state lists the filters the server returned for this result set, and the user's
     * options are copied over from the previous state.
     */
    private void updateFilterState(SearchResult searchResult) {
        FilterState newState = new FilterState(searchResult.getFilters());
        if (filterState != null) {
            newState.copyFilterOptions(filterState);
        }
        filterState = newState;
    }

    /**
     * When haveSearchLocation returns false, the flag and loading view stay in place; a
     * device-location fix later calls this method again from the request listener.
     */
    public void loadNextPage() {
        isSearchInProgress = true;
        lockFilterDrawer(true);
        showLoadingView();
        updateResultsCount(null); // Clear text (only visible on portrait layouts)
        if(haveSearchLocation()) {
            if(searchRequest == null) {
                searchRequest = buildSearchRequest();
            }
            // The reused request is moved to the next page; for example, after two loaded pages it
            // asks for page 3.
            searchRequest.setPageNumber(currentPage + 1);
            adapter.setRequest(searchRequest);

            configureViewMapper(searchTime, getLatitude(), getLongitude(), showingPromoted());
            adapter.executeSearch();
        }
    }

    /**
     * Region and manual modes only need their object. Device mode without a fix starts the lookup
     * and returns whether a fix was available at once.
     */
    private boolean haveSearchLocation() {
        boolean result = true;
        if (locationMode == LocationMode.REGION) {
            if (region == null) {
                result = false;
            }
        } else if (locationMode == LocationMode.MANUAL_LOCATION) {
            if (manualLocation == null) {
                result = false;
            }
        } else if (currentLocation == null) {
            result = startSearchCurrentLocation();
        }
        return result;
    }

    /**
     * Connects the helper and looks for a usable fix, accepting a stale one only after a fresh
     * request has been made. A fix is used at once and reverse geocoded. Otherwise, with location
     * services on, a fresh request is sent once connected and its result calls loadNextPage. With
     * services off, the enable dialog is shown unless the preference says it was already shown, in
     * which case the error view is shown instead.
     */
    boolean startSearchCurrentLocation() {
        boolean result = true;
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        locationHelper.connect();
        Location location;
        // Before any fresh request only a non-stale fix is accepted, so an old cached position
        // cannot stand in for where the user is now.
        if (locationRequested) {
            location = locationHelper.getLastLocation();
        } else {
            location = locationHelper.getLastNonStaleLocation();
        }
        if (location != null) {
            currentLocation = location;
            getDescriptionForCoords(currentLocation);
            result = true;
        } else {
            // The toast appears only while the helper is still connecting; the real request waits
            // in doOnConnected, and false tells callers to wait.
            if (locationHelper.locationEnabled()) {
                if (!locationHelper.isConnected()) {
                    Toast.makeText(this, R.string.finding_current_location, Toast.LENGTH_LONG).show();
                }
                locationHelper.doOnConnected(new Runnable() {
                    @Override
                    public void run() {
                        // initiate an immediate fresh location lookup
                        locationHelper.requestLocation(new LocationHelper.LocationRequestListener() {
                            @Override
                            public void onLocationChanged(Location newLocation) {
                                loadNextPage();
                            }
                            @Override
                            public void onCanceled() {
                            }
                        }, true);
                        locationRequested = true;
                    }
                });
                result = false;
            } else {
                if(OpenTableApplication.getSharedPreferences().getBoolean("locationHelperShown", false)) {
                    // The user has already been shown this dialog.
                    // We no longer show the dialog and instead inform the user of this fact on the error screen.
                    showSearchFailure(getLocationServicesErrorText(), getLargeMapIcon());
                } else {
                    locationHelper.showEnableLocationDialog(this);
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * The header is set in the large error size and followed by two newlines; the body uses the
     * medium size.
     */
    private CharSequence getLocationServicesErrorText() {
        SpannableString spannableStringHeader = new SpannableString(getString(R.string.location_disabled_header) + "\n\n");
        spannableStringHeader.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.error_large_text)), 0, spannableStringHeader.length(), 0);
        SpannableString spannableStringBody = new SpannableString(getString(R.string.location_disabled_body));
        spannableStringBody.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.error_medium_text)), 0, spannableStringBody.length(), 0);
        return new SpannableStringBuilder().append(spannableStringHeader).append(spannableStringBody);
    }

    /**
     * Created once and reused, styled as a large inactive icon for the location error view.
     */
    private Drawable getLargeMapIcon() {
        if (largeMapIcon == null) {
            largeMapIcon = IconDrawable.inflate(getResources(), R.xml.ic_map);
            largeMapIcon.setTextSize(getResources().getDimension(R.dimen.error_large_icon_font));
            largeMapIcon.setTextColor(getResources().getColor(R.color.text_inactive));
        }
        return largeMapIcon;
    }

    /**
     * Searches around the map's centre as a manual location. The request is built here, before
     * loadNextPage, so the map-region flag and the radius survive, because loadNextPage reuses a
     * request that is not null.
     */
    public void setNewGeoSearch(double mapCenterLatitude, double mapCenterLongitude, double radiusMiles) {
        manualLocation = new ManualLocation();
        manualLocation.setLatitude(mapCenterLatitude);
        manualLocation.setLongitude(mapCenterLongitude);
        manualLocation.setProvider(PROVIDER_MAP);
        region = null;

        setLocationMode(LocationMode.MANUAL_LOCATION);
        RecentsHelper.setLastSearchLocation(manualLocation);

        // filterState takes its options from a fresh FilterState sorted by distance, and the menu
        // refresh updates the refine icon.
        clearSearchState();
        if(filterState != null) {
            FilterState clean = new FilterState();
            clean.setSort(SearchRequest.SortType.Distance);
            filterState.copyFilterOptions(clean);
        }
        onPrepareOptionsMenu(optionsMenu);
        searchRequest = buildSearchRequest();
        searchRequest.setIsMapRegionType(true);
        // A NaN radius keeps the distance from the filter state. Otherwise it is clamped, for
        // example 120 miles becomes 50 and -0.05 becomes 0.1.
        if(!Double.isNaN(radiusMiles)) {
            searchRequest.setDistance( minMaxDistance(radiusMiles) );
        }

        loadNextPage();
        getDescriptionForCoords(manualLocation, radiusMiles);
        if(mapFragment != null) mapFragment.pokeMapData();
    }

    /**
     * Creates a default filter state when none exists, sorted by distance for geographic searches
     * and by name for regions. Geographic requests send latitude, longitude and distance; region
     * requests send the region id. Both then carry the filter selections.
     */
    private FilteredSearchRequest buildSearchRequest() {
        boolean isGeoSearch = locationMode != LocationMode.REGION;
        if(filterState == null) {
            filterState = new FilterState();
            filterState.setSort(isGeoSearch ? SearchRequest.SortType.Distance : SearchRequest.SortType.Name);
        }
        // The filter distance is in the domain's units and is converted to miles for the request.
        float distance = DomainHelper.getDistanceUnits().toMiles(filterState.getDistance());
        FilteredSearchRequest req;
        if(isGeoSearch) {
            req = new FilteredSearchRequest(partySize, null, null, String.valueOf(getLatitude()), String.valueOf(getLongitude()), distance, searchTime, filterState.getSort().name(), null);
        } else {
            req = new FilteredSearchRequest(partySize, "", String.valueOf(region.getId()), null, null, null, searchTime, filterState.getSort().name(), null);
        }
        if(filterState != null) {
            req.setSort(filterState.getSort().name());
            req.setOnlyPopTimes(filterState.getOnlyPop());
            req.setOfferTypeIds(filterState.getSelectedOfferTypeIds());
            req.setCuisineIds(filterState.getSelectedCuisineIds());
            req.setNeighborhoodIds(filterState.getSelectedNeighborhoodIds());
            req.setDinersChoice(filterState.getSelectedDinersChoice());
            req.setPriceBandIds(filterState.getSelectedPriceBandIds());
        }
        return req;
    }

    /**
     * Gives the view mapper the search time, the search centre (NaN for regions) and whether only
     * promoted results are wanted.
     */
    private void configureViewMapper(Date dateTime, double searchLat, double searchLng, boolean filteringResults) {
        viewMapper.setSearchTime(dateTime);
        viewMapper.setSearchLocation(searchLat, searchLng);
        viewMapper.setFilteringPromotedResults(filteringResults);
    }

    public SearchResultViewMapper getViewMapper() {
        return viewMapper;
    }

    /**
     * True when the filters ask only for popular times or only for offers.
     */
    public boolean showingPromoted() {
        return filterState != null && (filterState.getOnlyPop() || filterState.getOnlyOffers());
    }

    /**
     * Results are valid when the adapter has rows. When they are not, the no-results message is
     * shown unless a distance back-off starts; because of the order of the conditions, a back-off
     * is only tried when a filter state exists and its values are unchanged.
     */
    private boolean checkResults(){
        boolean isValid = adapter != null && adapter.getCount() > 0;
        if(!isValid && (filterState == null || filterState.valuesChanged() || !retryingWithDistanceBackOff())) {
            showNoResultsMessage();
        }
        return isValid;
    }

    /**
     * Below the app's maximum distance, the search widens to the app default when under it,
     * otherwise to the maximum. With a default of 5 and a maximum of 25, for example, 2 becomes 5,
     * 5 becomes 25, and 25 gives no retry. The retry is posted so it runs after the observer has
     * cleared isSearchInProgress.
     */
    private boolean retryingWithDistanceBackOff(){
        boolean result;
        // we have to re-search the db in order to tell if this is a valid result set or not
        if(filterState.getDistance() < filterState.getAppMaxDistance()) {
            float appDefaultDistance = filterState.getAppDefaultDistance();
            final float newDistance =  (filterState.getDistance() < appDefaultDistance ) ? appDefaultDistance : filterState.getAppMaxDistance();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    filterState.setDistance(newDistance, true);
                    setSearchResults();
                    // Replaced after the search starts by a copy that keeps the selections and the
                    // new distance. The next results build filter state again through updateFilterState.
                    FilterState retryState = new FilterState();
                    retryState.copyFilterOptions(filterState);
                    retryState.setDistance(newDistance, false);
                    filterState = retryState;
                    showExpandingSearchMessage(newDistance);
                }
            });
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void updateActionBarNavigation() {
        // Intentionally left empty.
    }

    protected boolean isFilterDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Only switches between unlocked and locked-closed; other lock modes are left alone. Unlocking
     * reads drawerLayout without a null check, so it must exist by then.
     */
    private void lockFilterDrawer(boolean lockIt) {
        if(!lockIt && isFilterDrawerLocked()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        } else if(lockIt && isFilterDrawerUnlocked()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    /**
     * Reads drawerLayout without a null check, unlike isFilterDrawerUnlocked.
     */
    private boolean isFilterDrawerLocked() {
        return drawerLayout.getDrawerLockMode(Gravity.END) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    private boolean isFilterDrawerUnlocked() {
        return drawerLayout != null && drawerLayout.getDrawerLockMode(Gravity.END) == DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    private void lockNavDrawer(boolean lockIt) {
        if(!lockIt && isNavDrawerLocked()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        } else if(lockIt && isNavDrawerUnlocked()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }
    }

    private boolean isNavDrawerLocked() {
        return drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    private boolean isNavDrawerUnlocked() {
        return drawerLayout != null && drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    private void showLoadingView() {
        if(listFragment != null) listFragment.showLoadingView();
        if(mapFragment != null) mapFragment.showLoadingView();
    }

    private void hideLoadingView() {
        if(listFragment != null) {
            listFragment.hideLoadingView();
            listFragment.hideToast();
        }
        if(mapFragment != null) {
            mapFragment.hideLoadingView();
            mapFragment.hideToast();
        }
    }

    /**
     * With filters selected, the filter drawer is unlocked so the user can broaden them. The map
     * shows the message only when it is the visible view; the list always gets the error view.
     */
    private void showNoResultsMessage() {
        boolean filtersSelected = filterState != null && filterState.filtersSelected();
        if(filtersSelected) lockFilterDrawer(false);

        String message = filtersSelected ? getString(R.string.broaden_search) : getString(R.string.no_hits);
        if(!showingList) {
            mapFragment.showNoResultsMessage(message);
        }
        showSearchFailure(message, null);
    }

    /**
     * The pattern appends the unit abbreviation to up to two decimals, for example 2.5 prints as
     * "2.5" and 10 as "10", each followed by the abbreviation. The map toast appears only when the
     * map is toggled rather than always visible.
     */
    private void showExpandingSearchMessage(float distance) {
        DecimalFormat fmt = new DecimalFormat("##.##"+DomainHelper.getDistanceUnits().abbrev());
        String dist = fmt.format(distance);
        if(listFragment != null) listFragment.showToast(getString(R.string.search_expanding_radius, dist));
        if(!mapAlwaysVisible && mapFragment != null) mapFragment.showToast(getString(R.string.search_expanding_radius, dist));
    }

    /**
     * Stops the map's spinner, shows the message and optional icon in the list's error view and
     * hides the result count.
     */
    private void showSearchFailure(CharSequence message, Drawable icon) {
        if(mapFragment != null) mapFragment.hideLoadingView();
        if(listFragment != null) listFragment.showErrorView(message, icon);
        updateResultsCount(null);
    }

    /**
     * The radius comes from the filter distance or the default distance, converted to miles before
     * geocoding.
     */
    private void getDescriptionForCoords(Location location) {
        float f = filterState != null ? filterState.getDistance() : FilterState.defaultDistance();
        float radius = DomainHelper.getDistanceUnits().toMiles(f);
        getDescriptionForCoords(location, (double)radius);
    }

    /**
     * Asynchronous. A reply stores the matching area name, or the "within map" string when none
     * matches, on the Location itself, then updates the title and, in manual mode, saves the
     * location to recents. Failures only print a stack trace.
     */
    private void getDescriptionForCoords(final Location location, final double radius) {
        Geocoder.reverseGeocode(location.getLatitude(), location.getLongitude(), new Response.Listener<Geocoder.GeocodeResult>() {

            @Override
            public void onResponse(Geocoder.GeocodeResult result) {
                if (result != null) {
                    String description = Geocoder.getMatchingArea(result, location, radius);
                    if (TextUtils.isEmpty(description)) {
                        description = getString(R.string.within_map);
                    }
                    LocationHelper.setDescription(location, description);
                    updateContentTitle(description);
                    if (locationMode == LocationMode.MANUAL_LOCATION) {
                        RecentsHelper.setLastSearchLocation(manualLocation);
                    }
                }
            }
        }, onReverseGeocodeError);
    }

    private final Response.ErrorListener onReverseGeocodeError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                //don't send an error page for this, it's just a reverse geocode request
                error.printStackTrace();
            }
        }
    };

    /**
     * Skipped when no request exists, so only searches that actually ran are reported.
     */
    private void recordMultiSearch(int numberOfResults) {
        if (searchRequest != null) {
            SearchParams sp = getSearchParams();
            analytics.recordMultiSearch(sp, numberOfResults, region);
        }
    }

    /**
     * The location is the manual one in manual mode and currentLocation otherwise, which is null
     * in region mode.
     */
    private SearchParams getSearchParams() {
        SearchParams sp = new SearchParams();
        sp.setLocation(locationMode == LocationMode.MANUAL_LOCATION ? manualLocation : currentLocation);
        sp.setPartySize(partySize);
        sp.setSearchTime(searchTime);
        return sp;
    }

    public SearchAdapter getAdapter() {
        return adapter;
    }

    public boolean isSearchInProgress() {
        return isSearchInProgress;
    }

    /**
     * The absolute value is clamped between 0.1 and 50, for example 0.02 becomes 0.1 and 75
     * becomes 50.
     */
    private static float minMaxDistance(double distance) {
        // limit the absolute distance to 0.1 <= d <= 50
        final double max = 50;
        final double min = .1;
        return (float) Math.max( Math.min(Math.abs(distance), max) , min);
    }

    /**
     * Shows a long toast with the transient notification layout at the given gravity and offsets,
     * and returns it so the caller can cancel it.
     */
    public Toast showToast(CharSequence msg, int x, int y, int gravity) {
        Toast toast = new Toast(this);
        toast.setGravity(gravity, x, y);

        toast.setDuration(Toast.LENGTH_LONG);
        View notificationBar = getLayoutInflater().inflate(R.layout.transient_notification, null);
        toast.setView(notificationBar);

        TextView message = (TextView) notificationBar.findViewById(android.R.id.message);
        message.setText(msg);
        toast.show();

        return toast;
    }

    /**
     * Starts at half opacity and fades to full over 200 ms; the cleared listener keeps the hide
     * callback from running after this animation.
     */
    private void showScrim() {
        if (scrim != null) {
            scrim.setAlpha(0.5F);
            scrim.setVisibility(View.VISIBLE);
            scrim.animate().alpha(1).setDuration(200).setListener(null);
        }
    }

    /**
     * Fades out over 200 ms and only then removes the scrim from layout, so it keeps catching taps
     * during the fade.
     */
    private void hideScrim() {
        if (scrim != null) {
            scrim.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrim.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shared by the title views: with a drawer open a tap closes the drawers, otherwise it opens
     * the location search.
     */
    private final View.OnClickListener onSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SearchResults.this.isDrawerVisible()) {
                closeDrawers();
            } else {
                expandSearchDialog();
            }
        }
    };

    /**
     * Handles each adapter change under searchLock. The loading view is always hidden, but results
     * and errors are processed only while a search started by loadNextPage is marked in progress.
     * Exceptions are logged, and the finally block clears the flag whatever happened.
     */
    private class SearchResultObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            synchronized (searchLock) {
                try {
                    hideLoadingView();
                    // Notifications arriving while no search is marked in progress are ignored
                    // apart from hiding the loading view.
                    if(!isSearchInProgress) return;
                    VolleyError error = adapter.getError();
                    if(error != null) {
                        handleSearchError(error);
                    } else {
                        handleSearchSuccess();
                    }
                    if(mapFragment != null) mapFragment.pokeMapData();

                } catch(Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                } finally {
                    isSearchInProgress = false;
                }
            }
        }

        /**
         * The result count is recorded whatever the outcome. Valid results cancel any pending
         * location request, unlock the filter drawer, advance currentPage and become the stored
         * results with rebuilt filter state and count.
         */
        private void handleSearchSuccess() {
            recordMultiSearch(adapter.getCount());
            if(checkResults()) {
                cancelPendingLocationRequest();
                lockFilterDrawer(false);
                currentPage++;

                searchResults = adapter.getResults();
                updateFilterState(searchResults);
                updateResultsCount(searchResults);
            }
        }

        /**
         * Timeouts and network failures show the network error. Other errors are treated like an
         * empty reply, so checkResults may widen the radius or show the no-results message.
         */
        private void handleSearchError(VolleyError error) {
            Log.d(error.toString() + ": " + error.getMessage());
            Crashlytics.logException(error);
            if (error instanceof TimeoutError || error instanceof NetworkError) {
                showSearchFailure(getString(R.string.network_error), null);
            } else {
                checkResults();
            }
        }
    }
}
