package com.opentable.takeout

import com.opentable.takeout.dto.TakeoutFullAvailabilityDto
import com.opentable.takeout.dto.TakeoutMenuResponseDto
import io.reactivex.Single

interface TakeoutMenuContract {
    /** The takeout menu and the pickup times of a restaurant. */
    interface Interactor {
        fun fetchTakeoutMenu(rid: String, availabilityToken: String?): Single<TakeoutMenuResponseDto>

        fun fetchFullPickupAvailability(rid: String, availabilityToken: String?): Single<TakeoutFullAvailabilityDto>
    }
}
