package com.opentable.dataservices.mobilerest.model.restaurant

import android.os.Parcel
import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.menus.MenuSection

/** Creators for lists that are kept in a Parcel as a value (see SerializationUtils). */
object ParcelableCreatorUtil {

    /** Reads a list of menu sections, with the class loader that knows them. */
    @JvmStatic
    fun getMenuCreator(): Parcelable.Creator<ArrayList<MenuSection>> =
        object : Parcelable.Creator<ArrayList<MenuSection>> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): ArrayList<MenuSection>? =
                (source.readValue(MenuSection::class.java.classLoader) as? List<MenuSection>)?.let { ArrayList(it) }

            override fun newArray(size: Int): Array<ArrayList<MenuSection>?> = arrayOfNulls(size)
        }
}
