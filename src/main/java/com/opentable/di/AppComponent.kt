package com.opentable.di

import com.opentable.helpers.DomainHelper
import com.opentable.utils.gson.MyGson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app-wide objects, built once by hand (no annotation processor runs): each accessor hands out
 * the same instance for the life of the process.
 */
class AppComponent {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(DomainHelper.getMobileRestHost() + "/")
            .client(NetworkModule().let { it.provideOkHttpClient(NetworkModule_ProvideStethoInterceptorFactory.provideStethoInterceptor(it)) })
            .addConverterFactory(GsonConverterFactory.create(MyGson.get()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun retrofit(): Retrofit = retrofit
}
