/*
 * Carries a points-check bypass flag and an optional PremiumAccessValidationError through Android
 * Parcels, writing and reading the fields in the same order.
 */
package com.opentable.premium.dto

import android.os.Parcel
import android.os.Parcelable

data class PremiumAccessDto(
    val ignorePointsCheck: Boolean,
    val error: PremiumAccessValidationError?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans travel as an int, 1 for true and 0 for false, and must be read back before the
        // error fields.
        dest.writeInt(if (ignorePointsCheck) 1 else 0)
        // A presence flag precedes the enum name, so a null error is restored as null.
        if (error != null) {
            dest.writeInt(1)
            dest.writeString(error.name)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PremiumAccessDto> = object : Parcelable.Creator<PremiumAccessDto> {
            override fun createFromParcel(source: Parcel): PremiumAccessDto {
                val ignorePointsCheck = source.readInt() != 0
                // valueOf throws for a name that is not a PremiumAccessValidationError constant.
                val error = if (source.readInt() != 0) PremiumAccessValidationError.valueOf(source.readString()!!) else null
                return PremiumAccessDto(ignorePointsCheck, error)
            }

            override fun newArray(size: Int): Array<PremiumAccessDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
