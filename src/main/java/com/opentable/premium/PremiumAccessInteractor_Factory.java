/*
 * Supplies PremiumAccessInteractor instances backed by a Retrofit from an injected Provider. The
 * Retrofit is resolved on every get(), and create() just wraps the provider in a new factory.
 */
package com.opentable.premium;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PremiumAccessInteractor_Factory implements Provider<PremiumAccessInteractor> {
  private final Provider<Retrofit> retrofitProvider;

  public PremiumAccessInteractor_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PremiumAccessInteractor get() {
    return new PremiumAccessInteractor(retrofitProvider.get());
  }

  public static PremiumAccessInteractor_Factory create(Provider<Retrofit> retrofitProvider) {
    return new PremiumAccessInteractor_Factory(retrofitProvider);
  }
}
