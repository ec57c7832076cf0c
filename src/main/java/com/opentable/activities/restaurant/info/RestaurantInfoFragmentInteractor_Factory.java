/*
 * Supplies RestaurantInfoFragmentInteractor instances for injection, building a new one from the
 * Retrofit provider's value on each get() call.
 */
package com.opentable.activities.restaurant.info;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RestaurantInfoFragmentInteractor_Factory implements Provider<RestaurantInfoFragmentInteractor> {
  private final Provider<Retrofit> retrofitProvider;

  public RestaurantInfoFragmentInteractor_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RestaurantInfoFragmentInteractor get() {
    // Retrofit is resolved on each call, not when the factory is constructed.
    return new RestaurantInfoFragmentInteractor(retrofitProvider.get());
  }

  public static RestaurantInfoFragmentInteractor_Factory create(
      Provider<Retrofit> retrofitProvider) {
    return new RestaurantInfoFragmentInteractor_Factory(retrofitProvider);
  }
}
