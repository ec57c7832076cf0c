package com.opentable.dataservices.mobilerest.model.loyalty

/**
 * How a dining reward is paid out.
 */
enum class DiningRewardCardType {
    GIFTS,
    HYPERWALLET
}
