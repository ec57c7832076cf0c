/*
 * View contract through which the header presenter pushes the greeting and points text.
 */
package com.opentable.activities.loyalty.rewards

interface RewardsHeaderContract {
    interface View {

        fun displayGreeting(greeting: String)

        fun displayCurrentPoints(points: String)
    }
}
