package com.opentable.dialogs.sunset;

import android.content.SharedPreferences;

import com.opentable.OpenTableApplication;
import com.opentable.utils.CrossAppUtils;

/**
 * Implementation of interface SunsetConfig that uses the shared preferences to keep a persistent
 * counter for showing the number of sunsets that have been seen.
 */
public class SharedPrefsSunsetConfig implements SunsetConfig {
  private static final String PREF_CURRENT_SUNSET_COUNT = "com.opentable.current_sunset_count";

  @Override
  public int getAndUpdateCountdownCount() {
    SharedPreferences sharedPreferences = OpenTableApplication.getSharedPreferences();
    // Starts from 0 when nothing is stored, so the first call returns 1.
    int oldCount = sharedPreferences.getInt(PREF_CURRENT_SUNSET_COUNT, 0);
    int newCount = oldCount+1;
    sharedPreferences.edit().putInt(PREF_CURRENT_SUNSET_COUNT, newCount).apply();
    return newCount;
  }

  @Override
  public boolean inRegionalApp() {
    return CrossAppUtils.isCurrentAppRegional(OpenTableApplication.getContext());
  }

  @Override
  public boolean isGlobalAppInstalled() {
    return CrossAppUtils.isGlobalAppInstalled(OpenTableApplication.getContext());
  }

}
