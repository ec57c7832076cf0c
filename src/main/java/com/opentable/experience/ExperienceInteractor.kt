package com.opentable.experience

import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.ExperiencePriceTypeTotalRequestDto
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsDto
import com.opentable.dataservices.mobilerest.model.ExperienceTotalsRequestDto
import com.opentable.takeout.TakeoutInteractor
import io.reactivex.subjects.PublishSubject
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Network access of the experience screens, built from one Retrofit instance.
 */
class ExperienceInteractor(retrofit: Retrofit) : ExperiencesContract.Interactor {
    private val experienceApi = retrofit.create(ExperienceApi::class.java)

    override var specialRequest: String? = null
    override val addOnsData: MutableMap<String, ExperienceAddOnItem> = linkedMapOf()

    /** Guests by guest type id of a variable-priced experience, as its per-guest step chose them. */
    val priceTypeQuantities: MutableMap<Int, Int> = linkedMapOf()

    /** Tips the diner enters on the custom tip step, for the summary to take. */
    val customTipSubject: PublishSubject<TakeoutInteractor.CustomTipChangedEvent> = PublishSubject.create()

    @JvmName("updateSpecialRequest")
    fun setSpecialRequest(request: String?) {
        specialRequest = request
    }

    /**
     * The booking's totals for the experience, party, add-ons, tip and points of the request, with
     * the guests by type when the per-guest step chose them.
     */
    fun fetchExperienceTotals(rid: String, request: ExperienceTotalsRequestDto): Single<ExperienceTotalsDto> =
        experienceApi.totals(rid, if (priceTypeQuantities.isEmpty()) request
            else request.copy(priceTypes = priceTypeQuantities.map { (id, quantity) -> ExperiencePriceTypeTotalRequestDto(id, quantity) }))

    /** The restaurant with the experience's offer among its offers. */
    fun fetchExperienceDetail(rid: String, experienceId: String): Single<RestaurantAvailability> =
        experienceApi.experienceDetail(rid, experienceId)

    /** The experience's slots for the request's restaurant, time and party. */
    fun fetchAvailability(request: AvailabilityRequest): Single<AvailabilityResult> =
        experienceApi.availability(request)

    interface ExperienceApi {
        @GET("/api/v1/experiences/{rid}/{experienceId}")
        fun experienceDetail(@Path("rid") rid: String, @Path("experienceId") experienceId: String): Single<RestaurantAvailability>

        @POST("/api/v1/experiences/availability")
        fun availability(@Body request: AvailabilityRequest): Single<AvailabilityResult>

        @POST("/api/v1/experiences/{rid}/totals")
        fun totals(@Path("rid") rid: String, @Body request: ExperienceTotalsRequestDto): Single<ExperienceTotalsDto>
    }
}
