package com.opentable.di

/**
 * Holds the app component that OpenTableApplication builds at start.
 */
object AppComponentHolder {
    lateinit var appComponent: AppComponent
}
