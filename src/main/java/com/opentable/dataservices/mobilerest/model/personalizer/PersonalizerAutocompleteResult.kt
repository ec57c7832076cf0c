package com.opentable.dataservices.mobilerest.model.personalizer

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One search suggestion: its id, the text shown and the section it comes from.
 */
@Parcelize
data class PersonalizerAutocompleteResult(
    val id: String? = null,
    val name: String? = null,
    val sectionType: PersonalizerSectionType? = null
) : Parcelable
