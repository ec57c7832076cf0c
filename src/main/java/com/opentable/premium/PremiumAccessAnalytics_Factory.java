/*
 * Supplies PremiumAccessAnalytics, which takes no dependencies, so one factory instance is shared
 * while each get() still returns a new object.
 */
package com.opentable.premium;

import javax.inject.Provider;

public final class PremiumAccessAnalytics_Factory implements Provider<PremiumAccessAnalytics> {
  private static final PremiumAccessAnalytics_Factory INSTANCE =
      new PremiumAccessAnalytics_Factory();

  @Override
  public PremiumAccessAnalytics get() {
    return new PremiumAccessAnalytics();
  }

  public static PremiumAccessAnalytics_Factory create() {
    return INSTANCE;
  }
}
