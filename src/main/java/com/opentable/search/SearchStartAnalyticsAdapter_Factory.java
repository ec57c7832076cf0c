/*
 * Supplies SearchStartAnalyticsAdapter instances through the javax.inject Provider interface, and
 * one shared factory object serves every caller.
 */
package com.opentable.search;

import javax.inject.Provider;

public final class SearchStartAnalyticsAdapter_Factory implements Provider<SearchStartAnalyticsAdapter> {
  private static final SearchStartAnalyticsAdapter_Factory INSTANCE = new SearchStartAnalyticsAdapter_Factory();

  @Override
  public SearchStartAnalyticsAdapter get() {
    return new SearchStartAnalyticsAdapter();
  }

  /**
   * Returns the same shared factory on every call, though each get() on it builds a fresh adapter.
   */
  public static SearchStartAnalyticsAdapter_Factory create() {
    return INSTANCE;
  }
}
