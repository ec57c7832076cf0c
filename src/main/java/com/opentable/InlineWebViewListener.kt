/*
 * Callbacks from the inline card web page: a completed lock or a failure.
 */
package com.opentable

import com.opentable.dataservices.mobilerest.model.reservation.ThirdPartyCreditCardLock

interface InlineWebViewListener {
    fun paymentDetailsReceived(ccLock: ThirdPartyCreditCardLock)

    fun onError()
}
