/*
 * Holds one experience checkout's launch parameters for the activity and its fragments, and
 * exposes the add-ons and special request kept by the interactor. The activity calls init from
 * onCreate, fragments then read the stored values, and clearData wipes the interactor's selections
 * on destroy.
 */
package com.opentable.experience.transaction

import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.experience.ExperiencesContract
import com.opentable.global.GlobalDTPState
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerPresenter
import java.util.Date
import javax.inject.Inject

class ExperienceTransactionActivityPresenter @Inject constructor(globalDtpState: GlobalDTPState, interactor: ExperiencesContract.Interactor) : DaggerPresenter<ExperiencesTransactionContract.Activity, ExperiencesContract.Interactor>(interactor, globalDTPState = globalDtpState) {

    var offer: RestaurantOffer? = null
        private set
    var restaurantName: String? = null
        private set
    var rid: String? = null
        private set
    var addOnsAvailabilityType: ExperienceAddOnsAvailabilityType = ExperienceAddOnsAvailabilityType.NONE
        private set
    /**
     * Covers and date start from the global state so reads before init still return values, and
     * init overwrites both.
     */
    var covers: Int = dtpState.currentStateValue.covers
        private set
    var date: Date = dtpState.currentStateValue.searchTime
        private set
    var isPremiumTheme: Boolean = false
        private set

    override fun onViewAttached(view: ExperiencesTransactionContract.Activity) {
    }

    fun init(offer: RestaurantOffer?, rid: String?, restaurantName: String?, addOnsAvailabilityType: ExperienceAddOnsAvailabilityType?, covers: Int, date: Long, isPremiumTheme: Boolean) {
        this.offer = offer
        this.addOnsAvailabilityType = addOnsAvailabilityType ?: ExperienceAddOnsAvailabilityType.NONE
        this.covers = covers
        this.rid = rid
        this.restaurantName = restaurantName
        // The long is epoch milliseconds, so 0 becomes the epoch rather than the global search
        // time.
        this.date = Date(date)
        this.isPremiumTheme = isPremiumTheme
    }

    val specialRequest: String?
        get() = interactor?.specialRequest

    /**
     * Keeps only items with a positive quantity: entries a→2 and b→0 yield just a's item. Null
     * when there is no interactor.
     */
    val addOns: List<ExperienceAddOnItem>?
        get() = interactor?.addOnsData
            ?.filterValues { it.quantity > 0 }
            ?.values
            ?.toList()

    /**
     * Empties the interactor's add-on map in place and nulls its special request.
     */
    fun clearData() {
        interactor?.specialRequest = null
        interactor?.addOnsData?.clear()
    }
}
