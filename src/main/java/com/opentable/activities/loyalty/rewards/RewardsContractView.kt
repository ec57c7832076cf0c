/*
 * Marker view contract for the rewards screen, declaring no methods.
 */
package com.opentable.activities.loyalty.rewards

interface RewardsContract {
    interface View
}
