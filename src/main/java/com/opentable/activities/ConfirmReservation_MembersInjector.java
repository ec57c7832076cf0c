/*
 * Fills two fields of a ConfirmReservation, its experience analytics adapter and its Visa dining
 * verification state, through static methods that assign each given value directly and need no
 * injector instance.
 */
package com.opentable.activities;

import com.opentable.experience.analytics.ExperienceAnalyticsAdapter;
import com.opentable.visadining.VisaDiningVerificationState;

import javax.inject.Provider;

public final class ConfirmReservation_MembersInjector {
  private final Provider<ExperienceAnalyticsAdapter> analyticsAdapterProvider;

  private final Provider<VisaDiningVerificationState> visaDiningVerificationStateProvider;

  public ConfirmReservation_MembersInjector(
      Provider<ExperienceAnalyticsAdapter> analyticsAdapterProvider,
      Provider<VisaDiningVerificationState> visaDiningVerificationStateProvider) {
    // The two providers are only stored here; neither static inject method reads them, so callers
    // pass values that are already resolved.
    this.analyticsAdapterProvider = analyticsAdapterProvider;
    this.visaDiningVerificationStateProvider = visaDiningVerificationStateProvider;
  }

  public static void injectAnalyticsAdapter(ConfirmReservation instance,
      ExperienceAnalyticsAdapter analyticsAdapter) {
    instance.analyticsAdapter = analyticsAdapter;
  }

  public static void injectVisaDiningVerificationState(ConfirmReservation instance,
      VisaDiningVerificationState visaDiningVerificationState) {
    instance.visaDiningVerificationState = visaDiningVerificationState;
  }
}
