package com.opentable.dialogs.sunset;

/**
 * Provides configuration settings for the sunset dialog. The implementation is
 * {@link SharedPrefsSunsetConfig}.
 */
public interface SunsetConfig {
  /**
   * Gets the current countdown value and updates it for future use.
   */
  int getAndUpdateCountdownCount();

  /**
   * Returns true if being used within the regional app or false if the global app.
   */
  boolean inRegionalApp();

  /**
   * Returns true if the global app is installed.
   */
  boolean isGlobalAppInstalled();
}
