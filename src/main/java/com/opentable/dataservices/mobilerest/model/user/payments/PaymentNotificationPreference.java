package com.opentable.dataservices.mobilerest.model.user.payments;

/**
 * How the diner is told about a payment: a push notification, a text message, or not at all.
 */
public enum PaymentNotificationPreference {
    APNS_NOTIFICATION_ENABLED,
    TEXT_NOTIFICATION_ENABLED,
    NOTIFICATION_DISABLED
}
