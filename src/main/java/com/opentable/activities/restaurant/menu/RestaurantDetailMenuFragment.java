/*
 * Shows a restaurant's menu in one of four modes: a loading spinner, an expandable list of
 * sections fetched from the restaurant API, an external menu page opened in a Custom Tab, or a
 * not-supplied notice. setRestaurant picks the mode and, for a new restaurant, calls loadMenu,
 * which fetches sections, reuses cached ones, or shows the web or empty view. An empty or failed
 * fetch falls back to web or none through handleErrorsOrEmpty. Fetched sections are kept in menus
 * and saved to a file across instance state.
 */
package com.opentable.activities.restaurant.menu;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opentable.R;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.api.RestaurantApi;
import com.opentable.dataservices.mobilerest.model.menus.MenuList;
import com.opentable.dataservices.mobilerest.model.menus.MenuSection;
import com.opentable.dataservices.mobilerest.model.restaurant.ParcelableCreatorUtil;
import com.opentable.di.AppComponentHolder;
import com.opentable.models.Restaurant;
import com.opentable.restaurant.premium.PremiumExtensionsKt;
import com.opentable.utils.SerializationUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

import timber.log.Timber;

public class RestaurantDetailMenuFragment extends Hilt_RestaurantDetailMenuFragment {
    private static final String EXTRA_MENU_FILE          = "extraMenuFile";
    /**
     * Mode values are stored in mode and passed to show; getViewMode never returns LOADING, which
     * is only a view state.
     */
    public static final  int    WEB                      = 0;
    public static final  int    API                      = 1;
    public static final  int    NONE                     = 2;
    public static final  int    LOADING                  = 3;
    private static final String MENU_FILE                = "menuResultRestaurantDetailMenuFragment";

    @Inject
    RestaurantOpenTableAnalyticsAdapter restaurantAnalyticsAdapter;

    /**
     * Holds the menu fetch subscription; it is cleared when the fetch ends and disposed in
     * onDestroy.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    private Restaurant            restaurant;
    private CustomTabsSession     chromeSession;
    private CustomTabsServiceConnection    chromeTabServiceConnection;
    /**
     * Set once the Custom Tabs bind has been requested, so repeated show(WEB) calls bind only
     * once.
     */
    private boolean                        chromeInitialized = false;
    private boolean isPremiumTheme;
    private MenuAdapter menuAdapter;
    private ArrayList<MenuSection> menus;
    private RecyclerView recyclerView;
    private ImageView externalMenuIcon;
    private TextView externalMenuName;
    @Nullable
    private View        progress;
    @Nullable
    private View        backgroundStripe;
    @Nullable
    private View        notSuppliedView;
    @Nullable
    private View        externalMenuView;

    @Nullable
    private RestaurantApi api;
    /**
     * Stays LOADING until setRestaurant computes a mode.
     */
    private int mode = LOADING;

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_restaurant_detail_menu, container, false);
        notSuppliedView = v.findViewById(R.id.restaurantDetail_menu_notSupplied);
        externalMenuView = v.findViewById(R.id.restaurantDetail_menu_external);
        externalMenuIcon = v.findViewById(2131362918);
        externalMenuName = v.findViewById(R.id.menuName);
        backgroundStripe = v.findViewById(R.id.listview_background_target);
        v.findViewById(R.id.restaurantDetail_menu_clickthru).setOnClickListener(view -> launchMenuUrl());

        progress = v.findViewById(android.R.id.progress);
        recyclerView = v.findViewById(android.R.id.list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        menuAdapter = new MenuAdapter(getActivity());
        recyclerView.setAdapter(menuAdapter);

        // api and menuAdapter are created here, so setRestaurant and loadMenu need onCreateView to
        // have run first.
        api = AppComponentHolder.INSTANCE.getAppComponent().retrofit()
                .create(RestaurantApi.class);
        initializeExtras(savedInstanceState);
        return v;
    }

    /** How the menu shows: API, WEB, NONE or LOADING. */
    public String getModeName() {
        switch (mode) {
            case API: return "API";
            case WEB: return "WEB";
            case NONE: return "NONE";
            default: return "LOADING";
        }
    }

    public final void trackMenuViewed(Restaurant restaurant, String type) {
        restaurantAnalyticsAdapter.setMenuTabViewed(restaurant, type);
    }

    private void initializeExtras(Bundle savedInstanceState) {
        // The menu list is restored from a file rather than directly from the bundle
        if (savedInstanceState != null) {
            // Uses the path written in onSaveInstanceState; a restored non-null list lets loadMenu
            // skip the network fetch.
            String menuFilePath = savedInstanceState.getString(EXTRA_MENU_FILE);
            menus = SerializationUtils.readExtraFromFile(menuFilePath, ParcelableCreatorUtil.getMenuCreator());
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The menus list, which may be null, goes to a file named MENU_FILE, and only the file
        // path goes into the bundle.
        String menuFilePath = SerializationUtils.writeExtraToFile(menus, MENU_FILE);
        outState.putString(EXTRA_MENU_FILE, menuFilePath);
    }

    @Override public void onResume() {
        super.onResume();
        initializeListView();
    }

    public final void initializeListView() {
        // Auto-expands the section only when there is exactly one; with zero or several sections,
        // every group keeps the state the adapter gives it.
        if (menus != null && menus.size() == 1 && menuAdapter != null) {
            menuAdapter.expandGroup(0);
        }
    }

    public void setRestaurant(Restaurant restaurant) {
        // True when the argument differs from the stored restaurant by equals, including a switch
        // to or from null. Passing the same restaurant again gives false and skips reloading.
        // Cached menus are dropped only when a previous restaurant existed, so menus restored from
        // a file survive the first call after recreation.
        boolean newRestaurant = (restaurant == null && this.restaurant != null) ||
                ((restaurant != null) && !restaurant.equals(this.restaurant));
        if (newRestaurant && this.restaurant != null) {
            menus = null;
        }
        this.restaurant = restaurant;
        isPremiumTheme = restaurant != null && Boolean.TRUE.equals(restaurant.isPremiumRestaurant());
        // The mode is recomputed on every call, even when the restaurant is unchanged.
        mode = getViewMode(this.restaurant);
        trackMenuViewed(this.restaurant, String.valueOf(mode));
        if (newRestaurant) {
            loadMenu();
        }

        boolean isPremium = this.restaurant != null && Boolean.TRUE.equals(this.restaurant.isPremiumRestaurant());
        menuAdapter.setIsPremiumTheme(isPremium);
    }

    /**
     * API wins whenever hasMenu is true, even if a URL exists. With hasMenu false and a non-empty
     * URL the result is WEB; a null restaurant or a missing URL gives NONE.
     */
    public int getViewMode(Restaurant restaurant) {
        int mode = NONE;
        if (restaurant != null) {
            if (restaurant.getHasMenu()) {
                mode = API;
            } else if (!TextUtils.isEmpty(restaurant.getMenuUrl())) {
                mode = WEB;
            }
        }
        return mode;
    }

    public final void show(int mode) {
        // All four content views are hidden first, then only the one matching mode is shown. The
        // background stripe shows only with the API list, and a mode outside the four leaves
        // everything hidden.
        PremiumExtensionsKt.setTintForPremium(externalMenuIcon, isPremiumTheme);
        PremiumExtensionsKt.setTextColorForPremium(externalMenuName, isPremiumTheme);
        recyclerView.setVisibility(View.GONE);

        externalMenuView.setVisibility(View.GONE);

        notSuppliedView.setVisibility(View.GONE);

        progress.setVisibility(View.GONE);
        switch (mode) {
            case LOADING:
                progress.setVisibility(View.VISIBLE);
                backgroundStripe.setVisibility(View.GONE);
                break;
            case WEB:
                externalMenuView.setVisibility(View.VISIBLE);
                backgroundStripe.setVisibility(View.GONE);
                // Starts binding the Custom Tabs service so the external menu can be preloaded
                // before the user taps it.
                initChromeSession();
                break;
            case NONE:
                notSuppliedView.setVisibility(View.VISIBLE);
                backgroundStripe.setVisibility(View.GONE);
                break;
            case API:
                recyclerView.setVisibility(View.VISIBLE);
                backgroundStripe.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void loadMenu() {
        switch (mode) {
            case API:
                // A fetch happens only when no sections are cached; sections restored from a file
                // or kept from an earlier load are shown directly.
                if (menus == null) {
                    show(LOADING);
                    String restaurantId = String.valueOf(restaurant.getId());
                    Single<MenuList> menuObservable = api.fetchMenu(restaurantId);
                    disposable.add(menuObservable
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(menuList -> {
                                        // Results that arrive after the activity is gone or
                                        // finishing are ignored, so no views are touched.
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            if (!handleErrorsOrEmpty(menuList)) {
                                                show(API);
                                                // handleErrorsOrEmpty returns false only for a
                                                // non-empty list, so this branch always has
                                                // sections; the cast needs getMenus to return an
                                                // ArrayList at runtime.
                                                setApiResults((ArrayList<MenuSection>) menuList.getMenus());
                                            }
                                        }
                                        // Clearing the whole container also cancels any other
                                        // subscription in it, while it still accepts later adds.
                                        disposable.clear();
                                    },
                                    e -> {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            Timber.d("Error loading menu: " + e.getLocalizedMessage());
                                            // A null list makes handleErrorsOrEmpty fall back
                                            // exactly as it does for an empty response.
                                            handleErrorsOrEmpty(null);
                                        }
                                        disposable.clear();

                                    }));
                } else {
                    setApiResults(menus);
                    show(API);
                }
                break;
            case WEB:
                show(WEB);
                break;
            case NONE:
                show(NONE);
                break;
        }
    }

    public final void setApiResults(ArrayList<MenuSection> menuList) {
        menus = menuList;
        if (menuAdapter != null) {
            menuAdapter.setMenu(menuList);
            menuAdapter.notifyDataSetChanged();
        }
        initializeListView();
    }

    /**
     * For a list with at least one section, it returns false and changes nothing. Otherwise it
     * sets mode to WEB when a menu URL exists, or to NONE when it does not, and calls loadMenu
     * again to show that view. Because mode is no longer API, that call cannot start another
     * fetch.
     */
    public final boolean handleErrorsOrEmpty(MenuList menuList) {
        if (menuList != null && menuList.getMenus() != null && menuList.getMenus().size() > 0) {
            return false;
        }
        if (TextUtils.isEmpty(restaurant.getMenuUrl())) {
            mode = NONE;
        } else {
            mode = WEB;
        }
        loadMenu();
        return true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any fetch still in flight, so its callbacks never run after the
        // fragment is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public final void initChromeSession() {
        if (chromeInitialized) {
            return;
        }
        // Once the service connects, warmup and a new session with mayLaunchUrl let the browser
        // prepare the external menu URL before it is launched.
        chromeTabServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                chromeSession = client.newSession(new CustomTabsCallback());

                if (chromeSession != null) {
                    chromeSession.mayLaunchUrl(getExternalMenuUrl(), null, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Timber.d("bound");
        // Binds to the browser package named here; chromeInitialized is set whether or not the
        // bind succeeds.
        CustomTabsClient.bindCustomTabsService(getActivity(), "com.android.chrome", chromeTabServiceConnection);
        chromeInitialized = true;
    }

    public final void launchMenuUrl() {
        FragmentActivity activity = getActivity();
        // chromeSession is null if the service has not connected yet or was unbound in onStop; the
        // intent is then built without a session.
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(chromeSession);
        int color = ContextCompat.getColor(activity, isPremiumTheme ? R.color.black_opacity_85 : R.color.blue_ot);
        intentBuilder.setToolbarColor(color);
        intentBuilder.setStartAnimations(activity, R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit);
        intentBuilder.setExitAnimations(activity, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        CustomTabsIntent tabsIntent = intentBuilder.build();
        tabsIntent.launchUrl(getActivity(), getExternalMenuUrl());
    }

    public final Uri getExternalMenuUrl() {
        String rawExternalMenuUrl = restaurant.getMenuUrl();
        // The extension is taken from the URL's path. For example, a URL ending in menu.pdf gives
        // pdf, which maps to application/pdf and is wrapped in the viewer URL. A URL ending in
        // .html maps to text/html, and a URL with no extension yields no MIME type; both are
        // opened as they are.
        String extension = MimeTypeMap.getFileExtensionFromUrl(rawExternalMenuUrl);
        String mimeType = null;
        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
        }

        // Uri.encode with no allowed characters escapes the whole URL, including its colon and
        // slashes, so it fits as a single url query value.
        if (mimeType != null && !mimeType.equals("text/html")) {
            //Known non-HTML type (e.g. a pdf): open it through the Google Docs viewer
            return Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(rawExternalMenuUrl,
                    null));
        } else {
            //HTML or unknown type: open the menu URL directly
            return Uri.parse(rawExternalMenuUrl);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here keeps the service connection tied to the visible lifetime of the
        // fragment.
        unbindCustomTabsService();
    }

    public final void unbindCustomTabsService() {
        // This does nothing when there is no connection or no activity. Otherwise it unbinds and
        // clears the session, so a later launchMenuUrl builds its intent without a session.
        if (chromeTabServiceConnection == null) {
            return;
        }

        Context activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.unbindService(chromeTabServiceConnection);
        chromeSession = null;
        chromeTabServiceConnection = null;
    }
}
