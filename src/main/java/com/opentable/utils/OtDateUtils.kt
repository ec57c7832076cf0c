package com.opentable.utils

import java.util.Date
import java.util.concurrent.TimeUnit

/** Checks on dates against the present time. */
object OtDateUtils {

    /** Whether the date is less than 48 hours away (or past). */
    @JvmStatic
    fun isWithin48Hours(date: Date): Boolean =
        date.time - System.currentTimeMillis() < TimeUnit.HOURS.toMillis(48)

    /** Whole minutes from the first date to the second; negative when the first comes later. */
    @JvmStatic
    fun getMinutesBetweenAndAllowNegative(from: Date?, to: Date): Int =
        TimeUnit.MILLISECONDS.toMinutes(to.time - (from?.time ?: to.time)).toInt()
}
