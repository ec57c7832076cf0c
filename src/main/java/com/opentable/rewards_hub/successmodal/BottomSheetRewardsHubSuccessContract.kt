/*
 * Gives the rewards success sheet a view type with no methods.
 */
package com.opentable.rewards_hub.successmodal

interface BottomSheetRewardsHubSuccessContract {
    interface View
}
