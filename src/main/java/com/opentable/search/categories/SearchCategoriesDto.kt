/*
 * Holds the category sections read from the JSON field "sections" and carries them through Android
 * parcels. The parcel form is a flag int (1 when present, 0 when null), followed by the count and
 * then each section as a parcelable, and createFromParcel reads them back in that same order.
 */
package com.opentable.search.categories

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SearchCategoriesDto(
    @field:SerializedName("sections")
    val sections: List<SearchCategorySection>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (sections != null) {
            dest.writeInt(1)
            // The count comes before the items so the reader can size the list. For example, two
            // sections write 1, then 2, then two parcelables.
            dest.writeInt(sections.size)
            sections.forEach {
                dest.writeParcelable(it, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchCategoriesDto> {
            override fun createFromParcel(source: Parcel): SearchCategoriesDto {
                return SearchCategoriesDto(
                    if (source.readInt() != 0) {
                        // Each section is read in order as a parcelable, consuming exactly what
                        // writeToParcel wrote for it.
                        MutableList(source.readInt(), { source.readParcelable<SearchCategorySection>(SearchCategorySection::class.java.classLoader)!! })
                    } else {
                        // A flag of 0 restores null rather than an empty list.
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<SearchCategoriesDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
