package com.opentable.di

import android.accounts.AccountManager
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.opentable.Constants
import com.opentable.OpenTableApplication
import com.opentable.accountmanager.LoginManager
import okhttp3.OkHttpClient

/**
 * The HTTP client of the Retrofit services, with Stetho's interceptor so that traffic can be
 * inspected from a desktop browser.
 */
class NetworkModule {

    fun provideStethoInterceptor(): StethoInterceptor = StethoInterceptor()

    /** A signed-in diner's calls carry the diner's token. */
    fun provideOkHttpClient(stethoInterceptor: StethoInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = LoginManager.getAccount()?.let {
                    AccountManager.get(OpenTableApplication.getContext()).peekAuthToken(it, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)
                }
                chain.proceed(
                    if (token.isNullOrEmpty() || chain.request().header("Authorization") != null) chain.request()
                    else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .addNetworkInterceptor(stethoInterceptor).build()
}
