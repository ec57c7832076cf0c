package com.opentable.di

import com.facebook.stetho.okhttp3.StethoInterceptor
import okhttp3.OkHttpClient

/**
 * The HTTP client of the Retrofit services, with Stetho's interceptor so that traffic can be
 * inspected from a desktop browser.
 */
class NetworkModule {

    fun provideStethoInterceptor(): StethoInterceptor = StethoInterceptor()

    fun provideOkHttpClient(stethoInterceptor: StethoInterceptor): OkHttpClient =
        OkHttpClient.Builder().addNetworkInterceptor(stethoInterceptor).build()
}
