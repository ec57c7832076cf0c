package com.opentable.dataservices.mobilerest.model.user.payments;

/**
 * Whether the tip is worked out on the check's total (tax included) or on its subtotal.
 */
public enum PaymentTipCalculationPreference {
    TIP_ON_TOTAL,
    TIP_ON_SUBTOTAL
}
