package com.opentable.dataservices.mobilerest.api

import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

/** Holds a table at a restaurant while the diner books it, and lets it go. */
interface SlotLockApi {

    /** Holds the slot; fails when no table is free at that time for the party. */
    @POST("/api/v1/reservation/{rid}/lock")
    fun lockSlot(@Path("rid") rid: Int, @Body request: SlotLockRequest): Single<SlotLock>

    @DELETE("/api/v1/reservation/{rid}/lock/{lockId}")
    fun releaseLock(@Path("rid") rid: Int, @Path("lockId") lockId: String): Completable
}
