package com.opentable.di

import java.text.NumberFormat

/**
 * App-wide values handed to presenters through the generated module factories.
 */
class AppModule {
    /** Points and other counts, grouped in the user's locale (12,500). */
    fun numberFormatter(): NumberFormat = NumberFormat.getIntegerInstance()
}
