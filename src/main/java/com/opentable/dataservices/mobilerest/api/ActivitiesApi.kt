/*
 * Declares three Retrofit calls for the activity feed: a page of activities as a Single, and
 * mark-all-read and delete-one as Completables; Retrofit leaves out correlationId when it is null.
 */
package com.opentable.dataservices.mobilerest.api

import com.opentable.models.ActivitiesResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ActivitiesApi {

    @GET("/api/v1/activities")
    fun getActivities(@Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("correlationId") correlationId: String?): Single<ActivitiesResponse>

    @POST("/api/v1/activities/read")
    fun markAllRead(): Completable

    @DELETE("/api/v1/activities/{id}")
    fun deleteActivity(@Path("id") id: String): Completable
}
