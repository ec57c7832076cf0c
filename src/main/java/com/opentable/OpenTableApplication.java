package com.opentable;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.opentable.dataservices.DataService;
import com.opentable.di.AppComponent;
import com.opentable.di.AppComponentHolder;
import com.opentable.helpers.DomainHelper;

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
}
