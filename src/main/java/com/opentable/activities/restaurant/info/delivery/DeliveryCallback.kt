package com.opentable.activities.restaurant.info.delivery

import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner

/**
 * [DeliveryCallback] stores the delivery callback for users to select a delivery partner.
 */
interface DeliveryCallback {
    /**
     * Called with the partner the user picked.
     */
    fun onPartnerSelected(deliveryPartner: DeliveryPartner)
}
