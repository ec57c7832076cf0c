/*
 * Maps each activity feed type to the drawable shown beside it, exposed to Java under the
 * ActivitiesDtoKt class name.
 */
@file:JvmName("ActivitiesDtoKt")

package com.opentable.models

import com.opentable.R

fun ActivityType.getDrawableResId(): Int {
    return when(this) {
        ActivityType.UPCOMING_RESERVATION -> R.drawable.iconreserve1
        ActivityType.POINTS_EARNED -> R.drawable.icon_redeem_points
        ActivityType.INVITE_REMINDER -> R.drawable.iconinvitefriends
        ActivityType.REVIEW_REPLY -> R.drawable.icon_new_reply
        ActivityType.REVIEW_REMINDER, ActivityType.RECOMMENDATION -> R.drawable.iconprofile
        // -1 is not a valid resource id, so callers must check for it before loading an icon.
        ActivityType.UNKNOWN -> -1
        else -> -1
    }
}
