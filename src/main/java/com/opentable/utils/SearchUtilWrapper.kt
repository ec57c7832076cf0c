package com.opentable.utils

import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.models.ParcelableBaseLocation

/**
 * Instance access to [SearchUtil], so that presenters get it injected.
 */
class SearchUtilWrapper {
    /** @see SearchUtil.changeLocationAdjustTime */
    fun changeLocationAdjustTime(query: PersonalizerQuery, location: ParcelableBaseLocation?): Boolean =
        SearchUtil.changeLocationAdjustTime(query, location)
}
