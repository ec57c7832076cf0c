/*
 * Dagger factory that supplies the Stetho OkHttp interceptor by delegating to
 * NetworkModule.provideStethoInterceptor. Both get and the static method take this one path, so a
 * null from the module fails at injection time.
 */
package com.opentable.di;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideStethoInterceptorFactory implements Provider<StethoInterceptor> {
  public final NetworkModule module;

  public NetworkModule_ProvideStethoInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public StethoInterceptor get() {
    return provideStethoInterceptor(module);
  }

  public static NetworkModule_ProvideStethoInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvideStethoInterceptorFactory(module);
  }

  public static StethoInterceptor provideStethoInterceptor(NetworkModule instance) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideStethoInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
