package com.opentable.dataservices.mobilerest.model.reservation

import com.google.gson.annotations.SerializedName

/** The occasion a diner books for, as the server names it; NONE sends no occasion. */
enum class BookingOccasion {
    @SerializedName("none") NONE,
    @SerializedName("birthday") BIRTHDAY,
    @SerializedName("anniversary") ANNIVERSARY,
    @SerializedName("date") DATE,
    @SerializedName("business") BUSINESS_MEAL,
    @SerializedName("special") SPECIAL_OCCASION
}
