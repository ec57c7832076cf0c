package com.opentable.utils

import java.util.Date
import java.util.concurrent.TimeUnit

/** Checks on dates against the present time. */
object OtDateUtils {

    /** Whether the date is less than 48 hours away (or past). */
    @JvmStatic
    fun isWithin48Hours(date: Date): Boolean =
        date.time - System.currentTimeMillis() < TimeUnit.HOURS.toMillis(48)
}
