/*
 * Supplies new OnlineWaitlistAnalyticsAdapter objects through the Provider interface, with one
 * shared factory object serving every caller.
 */
package com.opentable.analytics.adapters;

import javax.inject.Provider;

public final class OnlineWaitlistAnalyticsAdapter_Factory implements Provider<OnlineWaitlistAnalyticsAdapter> {
  private static final OnlineWaitlistAnalyticsAdapter_Factory INSTANCE = new OnlineWaitlistAnalyticsAdapter_Factory();

  @Override
  public OnlineWaitlistAnalyticsAdapter get() {
    // Each call builds a fresh adapter; nothing is cached.
    return new OnlineWaitlistAnalyticsAdapter();
  }

  /**
   * Returns the same factory object on every call.
   */
  public static OnlineWaitlistAnalyticsAdapter_Factory create() {
    return INSTANCE;
  }
}
