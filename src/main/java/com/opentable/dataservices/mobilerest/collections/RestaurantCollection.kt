package com.opentable.dataservices.mobilerest.collections

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import kotlinx.android.parcel.Parcelize

/**
 * A list of restaurants put together by an editor, a tastemaker or a programme (such as premium
 * access): its texts and art, how it is shown, and the restaurants loaded for it so far. The token
 * names it to the server when its restaurants are searched.
 */
@Parcelize
data class RestaurantCollection(
    var collectionToken: String? = null,
    var title: String? = null,
    var description: String? = null,
    var details: String? = null,
    var author: String? = null,
    var authorPhoto: Photo? = null,
    var photos: List<Photo>? = null,
    var logo: Photo? = null,
    var detailsRenderingStyle: RenderingType? = null,
    var metadata: Metadata? = null,
    var results: SearchResult? = null
) : Parcelable {

    /** How a collection is opened: a tastemaker's list, the premium access screen, or search results. */
    enum class RenderingType {
        TASTEMAKER,
        PREMIUM,
        SEARCH
    }

    /** What the home feed shows of a collection when its own fields are empty. */
    @Parcelize
    data class Metadata(
        var title: String? = null,
        var listDetails: String? = null,
        var headerPhoto: Photo? = null,
        var rendering: RenderingType? = null
    ) : Parcelable
}
