/*
 * Marker view type for the Visa dining info modal; it declares no methods.
 */
package com.opentable.diningprograms.infomodal

interface VisaDiningInfoContract {
    interface View
}
