/*
 * Holds providers for a search criteria presenter and a Google Play services helper, and offers a
 * static method that writes a helper straight into a fragment.
 */
package com.opentable.activities.search;

import com.opentable.helpers.GooglePlayServicesHelper;

import javax.inject.Provider;

public final class SearchCriteriaFragment_MembersInjector {
  private final Provider<SearchCriteriaPresenter> presenterProvider;

  private final Provider<GooglePlayServicesHelper> googlePlayServicesHelperProvider;

  public SearchCriteriaFragment_MembersInjector(Provider<SearchCriteriaPresenter> presenterProvider,
      Provider<GooglePlayServicesHelper> googlePlayServicesHelperProvider) {
    this.presenterProvider = presenterProvider;
    this.googlePlayServicesHelperProvider = googlePlayServicesHelperProvider;
  }

  /**
   * Assigns the fragment's googlePlayServicesHelper field directly, replacing any earlier value;
   * that field must be reachable from this package.
   */
  public static void injectGooglePlayServicesHelper(SearchCriteriaFragment instance,
      GooglePlayServicesHelper googlePlayServicesHelper) {
    instance.googlePlayServicesHelper = googlePlayServicesHelper;
  }
}
