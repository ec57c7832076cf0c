package com.opentable.models

/** Which push notifications the diner takes on this device. */
data class PushNotificationSettings(val reservationNotificationSetting: Boolean)
