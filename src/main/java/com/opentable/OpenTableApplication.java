package com.opentable;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.opentable.dataservices.DataService;
import com.opentable.di.AppComponent;
import com.opentable.di.AppComponentHolder;
import com.opentable.global.GlobalDTPState;
import com.opentable.helpers.DomainHelper;
import com.opentable.utils.FeatureConfig;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.timezone.TimeZoneManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.Collections;
import java.util.Date;

/**
 * The application: holds the app-wide context and preferences, reads the market settings from the
 * manifest (DomainHelper) and knows whether this start follows a new install or an upgrade.
 */
public class OpenTableApplication extends Application {
    private static final String PREFS_NAME = "opentable";
    private static final String PREF_LAST_VERSION_CODE = "last_version_code";

    public static String versionName = BuildConfig.VERSION_NAME;

    private static OpenTableApplication instance;
    private static boolean newInstall;
    private static boolean upgrade;
    private static final GlobalDTPState globalDTPState = new GlobalDTPState(TimeZoneManager.get());
    private static final RefWatcher refWatcher = new RefWatcher();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        readVersion();
        DomainHelper.initialize();
        DataService.getInstance().initialize(this);
        AppComponentHolder.INSTANCE.setAppComponent(new AppComponent());
    }

    /**
     * Compares this build's version code with the one stored at the last start: none stored is a
     * new install, a lower one an upgrade.
     */
    private void readVersion() {
        int versionCode = BuildConfig.VERSION_CODE;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep BuildConfig's values
        }
        SharedPreferences prefs = getSharedPreferences();
        int last = prefs.getInt(PREF_LAST_VERSION_CODE, -1);
        newInstall = last == -1;
        upgrade = last != -1 && last < versionCode;
        prefs.edit().putInt(PREF_LAST_VERSION_CODE, versionCode).apply();
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsNewInstall() {
        return newInstall;
    }

    public static boolean isUpgrade() {
        return upgrade;
    }

    public static String getNameOfPackage() {
        return instance.getPackageName();
    }

    /**
     * The app-wide date, time, party and location that searches start from.
     */
    public static GlobalDTPState getGlobalDTPState() {
        return globalDTPState;
    }

    public static Date getGlobalSearchTime() {
        return globalDTPState.getCurrentStateValue().getSearchTime();
    }

    /**
     * A time set from a search screen counts as set by the user.
     */
    public static void setGlobalSearchTime(Date searchTime) {
        globalDTPState.postNewDateTime(searchTime, true);
    }

    public static int getGlobalPartySize() {
        return globalDTPState.getCurrentStateValue().getCovers();
    }

    public static void setGlobalPartySize(int partySize) {
        globalDTPState.postNewCovers(partySize);
    }

    /**
     * @return false for the restaurant last opened straight from a search by its name
     */
    public static boolean allowIncentedSearch(int restaurantId) {
        return globalDTPState.allowIncentedSearch(restaurantId);
    }

    /**
     * A restaurant picked by name from the search box.
     */
    public static void updateSession(int restaurantId) {
        globalDTPState.updateIncentedSearchSession(restaurantId);
    }

    /**
     * A search over many restaurants: incented offers are shown again.
     */
    public static void trackSessionMultiSearch() {
        globalDTPState.trackMultiSearch();
    }

    /**
     * @return the server's feature settings, empty before the startup configuration came in
     */
    public static FeatureConfig getFeatureConfig() {
        FeatureConfig config = FeatureConfigManager.get().getFeatureConfig();
        return config != null ? config : new FeatureConfig(Collections.<String, Object>emptyMap());
    }

    public static boolean isFeatureEnabled(String name, boolean defaultValue) {
        return FeatureConfigManager.get().isFeatureEnabled(name, defaultValue);
    }

    public static RefWatcher getRefWatcher(Context context) {
        return refWatcher;
    }
}
