package com.opentable.dataservices.mobilerest.model

import com.google.gson.annotations.SerializedName

/** The dining programmes a diner is verified for. */
data class DiningProgramsEligibility(
    @SerializedName("visa") val isVisa: Boolean = false,
    @SerializedName("visaEvents") val isVisaEvents: Boolean = false,
    @SerializedName("chase") val isChase: Boolean = false
)
