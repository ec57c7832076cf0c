package com.opentable.activities.reservation.creditcard;

import com.opentable.helpers.ABTestsWrapper;
import com.opentable.helpers.OtDateFormatterWrapper;
import com.opentable.helpers.ReservationStrings;
import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.helpers.UserDetailManager;
import com.opentable.payments.WalletAnalyticsAdapter;
import com.opentable.utils.http.UrlReader;
import com.stripe.android.Stripe;

import javax.inject.Provider;

/**
 * Builds a CreditCardVerificationPresenter from eight injected Providers. The constructor or the
 * static create stores them. Every call to get reads each Provider once and passes the values to
 * the presenter constructor in a fixed order. So each call yields a new presenter, while whether
 * its dependencies are shared depends on what each Provider returns.
 */
public final class CreditCardVerificationPresenter_Factory implements Provider {
  /**
   * Fields hold Providers rather than instances, so dependency values are fetched when get runs,
   * not when the factory is built.
   */
  public final Provider<ResourceHelperWrapper> resourceHelperProvider;
  public final Provider<UserDetailManager> userDetailManagerProvider;
  public final Provider<OtDateFormatterWrapper> otDateFormatterProvider;
  public final Provider<ReservationStrings> reservationStringsProvider;
  public final Provider<UrlReader> urlReaderProvider;
  public final Provider<Stripe> stripeProvider;
  public final Provider<ABTestsWrapper> abTestsWrapperProvider;
  public final Provider<WalletAnalyticsAdapter> walletAnalyticsAdapterProvider;

  /**
   * Only stores the Providers without calling them, so no dependency is resolved until get is
   * invoked.
   */
  public CreditCardVerificationPresenter_Factory(
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<OtDateFormatterWrapper> otDateFormatterProvider,
      Provider<ReservationStrings> reservationStringsProvider,
      Provider<UrlReader> urlReaderProvider,
      Provider<Stripe> stripeProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<WalletAnalyticsAdapter> walletAnalyticsAdapterProvider) {
    this.resourceHelperProvider = resourceHelperProvider;
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.otDateFormatterProvider = otDateFormatterProvider;
    this.reservationStringsProvider = reservationStringsProvider;
    this.urlReaderProvider = urlReaderProvider;
    this.stripeProvider = stripeProvider;
    this.abTestsWrapperProvider = abTestsWrapperProvider;
    this.walletAnalyticsAdapterProvider = walletAnalyticsAdapterProvider;
  }

  @Override
  public CreditCardVerificationPresenter get() {
    // The argument order must match the presenter constructor: resources, user details, date
    // formatter, reservation strings, URL reader, Stripe, A/B tests, then wallet analytics.
    return new CreditCardVerificationPresenter(resourceHelperProvider.get(), userDetailManagerProvider.get(), otDateFormatterProvider.get(), reservationStringsProvider.get(), urlReaderProvider.get(), stripeProvider.get(), abTestsWrapperProvider.get(), walletAnalyticsAdapterProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the same Providers in the same order.
   */
  public static CreditCardVerificationPresenter_Factory create(
      Provider<ResourceHelperWrapper> resourceHelperProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<OtDateFormatterWrapper> otDateFormatterProvider,
      Provider<ReservationStrings> reservationStringsProvider,
      Provider<UrlReader> urlReaderProvider,
      Provider<Stripe> stripeProvider,
      Provider<ABTestsWrapper> abTestsWrapperProvider,
      Provider<WalletAnalyticsAdapter> walletAnalyticsAdapterProvider) {
    return new CreditCardVerificationPresenter_Factory(resourceHelperProvider, userDetailManagerProvider, otDateFormatterProvider, reservationStringsProvider, urlReaderProvider, stripeProvider, abTestsWrapperProvider, walletAnalyticsAdapterProvider);
  }
}
