/*
 * Carries the email for the passwordless login second step. Gson serializes it under the "email"
 * key, and it passes between components as a Parcelable that writes and reads only that one
 * string.
 */
package com.opentable.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PasswordlessSecondStepRequest(@SerializedName("email") private val email: String) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PasswordlessSecondStepRequest> = object : Parcelable.Creator<PasswordlessSecondStepRequest> {

            override fun createFromParcel(source: Parcel): PasswordlessSecondStepRequest {
                // The non-null assertion throws if the parcel yields null where the email was
                // expected.
                return PasswordlessSecondStepRequest(source.readString()!!)
            }

            override fun newArray(size: Int): Array<PasswordlessSecondStepRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
    }
}
