/*
 * Marker view type for the Chase dining info modal; it declares no methods.
 */
package com.opentable.diningprograms.infomodal

interface ChaseDiningInfoContract {
    interface View
}
