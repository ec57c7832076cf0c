/*
 * Supplies SearchCriteriaActivityPresenter objects through the javax.inject Provider interface;
 * create returns one shared factory, and its get builds a new presenter on every call.
 */
package com.opentable.activities.search;

import javax.inject.Provider;

public final class SearchCriteriaActivityPresenter_Factory implements Provider<SearchCriteriaActivityPresenter> {
  private static final SearchCriteriaActivityPresenter_Factory INSTANCE = new SearchCriteriaActivityPresenter_Factory();

  @Override
  public SearchCriteriaActivityPresenter get() {
    return new SearchCriteriaActivityPresenter();
  }

  public static SearchCriteriaActivityPresenter_Factory create() {
    return INSTANCE;
  }
}
