/*
 * Gson reads a ticket purchase's charges and summary from the JSON keys named in @SerializedName,
 * and Parcelize lets the whole tree travel between screens in an Intent or Bundle.
 */
package com.opentable.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** The charges of a ticket purchase and their summary: the total and the card it was paid with. */
@Parcelize
data class TicketChargeInformation(
    @SerializedName("charges") val charges: List<Charge>? = null,
    @SerializedName("summary") val summary: Summary? = null
) : Parcelable {

    /**
     * One charged amount with its currency code.
     */
    @Parcelize
    data class Charge(
        @SerializedName("amount") val amount: Float = 0f,
        @SerializedName("currency") val currency: String? = null
    ) : Parcelable

    @Parcelize
    data class Summary(
        @SerializedName("formattedAmountCharged") val formattedAmountCharged: Float = 0f,
        @SerializedName("card") val card: Card? = null
    ) : Parcelable

    /**
     * lastFour is text, so leading zeros are kept.
     */
    @Parcelize
    data class Card(
        @SerializedName("type") val type: String? = null,
        @SerializedName("lastFour") val lastFour: String? = null
    ) : Parcelable
}
