package com.opentable.dataservices.mobilerest.model

import com.opentable.R

/** Whether a dining area is inside or out, with the name the app shows for it. */
enum class DiningEnvironment(val displayResource: Int) {
    INDOOR(R.string.dining_environment_indoor),
    OUTDOOR(R.string.dining_environment_outdoor)
}
