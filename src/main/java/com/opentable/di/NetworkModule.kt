package com.opentable.di

import android.accounts.AccountManager
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.opentable.Constants
import com.opentable.OpenTableApplication
import com.opentable.accountmanager.LoginManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The HTTP client of the Retrofit services, with Stetho's interceptor so that traffic can be
 * inspected from a desktop browser.
 */
class NetworkModule {

    fun provideStethoInterceptor(): StethoInterceptor = StethoInterceptor()

    fun provideOkHttpClient(stethoInterceptor: StethoInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(DinerTokenInterceptor()).addNetworkInterceptor(stethoInterceptor).build()

    /** Sends the signed-in diner's token (kept on the app's account), as the Volley providers do. */
    private class DinerTokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val account = LoginManager.getAccount()
            val token = account?.let {
                AccountManager.get(OpenTableApplication.getContext()).peekAuthToken(it, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE)
            }
            val request = chain.request()
            return chain.proceed(
                if (token.isNullOrEmpty() || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }
    }
}
