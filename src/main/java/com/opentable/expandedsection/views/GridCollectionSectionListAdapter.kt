package com.opentable.expandedsection.views

import com.opentable.dataservices.mobilerest.collections.RestaurantCollection

/**
 * The tiles of a grid section of collections; a tile's tap goes to its listener.
 */
class GridCollectionSectionListAdapter {

    /** Told of the collection whose tile was tapped. */
    interface ItemListener {
        fun onItemSelected(collection: RestaurantCollection)
    }
}
