/*
 * A Facebook Graph user profile that Gson fills from JSON, where first_name and last_name map to
 * the camel-case fields. It can also pass between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order: email, firstName, lastName, id, link,
 * name.
 */
package com.opentable.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GraphUser(
    val email: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    val id: String,
    val link: String,
    val name: String
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GraphUser> = object : Parcelable.Creator<GraphUser> {
            // Reads the strings positionally in the order writeToParcel wrote them, so the
            // constructor argument order must match that write order; a null read fails the !!
            // assertion.
            override fun createFromParcel(source: Parcel): GraphUser = GraphUser(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<GraphUser?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(email)
            writeString(firstName)
            writeString(lastName)
            writeString(id)
            writeString(link)
            writeString(name)
        }
    }

}
