/*
 * Builds TakeoutMenuInteractor objects for dependency injection. It keeps one Provider per
 * constructor argument, and each get() asks every provider for a value and passes the three, in
 * order, to a new interactor. The static create method is a shorthand for the constructor.
 */
package com.opentable.takeout;

import com.opentable.helpers.UserDetailManager;
import com.opentable.utils.FeatureConfigManager;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TakeoutMenuInteractor_Factory implements Provider<TakeoutMenuInteractor> {
  public final Provider<Retrofit> retrofitProvider;

  public final Provider<UserDetailManager> userDetailManagerProvider;

  public final Provider<FeatureConfigManager> featureConfigManagerProvider;

  public TakeoutMenuInteractor_Factory(Provider<Retrofit> retrofitProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userDetailManagerProvider = userDetailManagerProvider;
    this.featureConfigManagerProvider = featureConfigManagerProvider;
  }

  @Override
  public TakeoutMenuInteractor get() {
    // Nothing is cached here: every call yields a new interactor, and whether the Retrofit and
    // manager instances are shared depends on the providers given.
    return new TakeoutMenuInteractor(retrofitProvider.get(), userDetailManagerProvider.get(), featureConfigManagerProvider.get());
  }

  public static TakeoutMenuInteractor_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<UserDetailManager> userDetailManagerProvider,
      Provider<FeatureConfigManager> featureConfigManagerProvider) {
    return new TakeoutMenuInteractor_Factory(retrofitProvider, userDetailManagerProvider, featureConfigManagerProvider);
  }
}
