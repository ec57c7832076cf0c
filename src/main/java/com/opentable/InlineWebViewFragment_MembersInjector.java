/*
 * Writes a WalletAnalyticsAdapter straight into an InlineWebViewFragment's analytics field through
 * the static injectAnalytics; the constructor only keeps a provider of that adapter.
 */
package com.opentable;

import com.opentable.payments.WalletAnalyticsAdapter;

import javax.inject.Provider;

public final class InlineWebViewFragment_MembersInjector {
  private final Provider<WalletAnalyticsAdapter> analyticsProvider;

  public InlineWebViewFragment_MembersInjector(
      Provider<WalletAnalyticsAdapter> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static void injectAnalytics(InlineWebViewFragment instance,
      WalletAnalyticsAdapter analytics) {
    instance.analytics = analytics;
  }
}
