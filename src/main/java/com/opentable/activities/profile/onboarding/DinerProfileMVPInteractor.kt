/*
 * Sends the disliked cuisines by a Retrofit PUT, running the call on the IO scheduler and handling
 * its result on the main thread. On success it writes the same list into the cached user's diner
 * profile. The subscription is added to the shared CompositeDisposable, so disposing it drops a
 * pending update together with its local write.
 */
package com.opentable.activities.profile.onboarding

import com.google.gson.annotations.SerializedName
import com.opentable.helpers.UserDetailManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.PUT
import timber.log.Timber

/**
 * The diner profile's preferences: sent to the signed-in diner's profile on the server, and kept on
 * the diner's stored profile once the server has them.
 */
class DinerProfileMVPInteractor(
    retrofit: Retrofit,
    private val userDetailManager: UserDetailManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) {
    private val api = retrofit.create(DinerProfileApi::class.java)

    /**
     * A failure is only logged, and the stored list stays as it was. If the user has no diner
     * profile, the server is updated but nothing is kept locally.
     */
    fun updateDislikedCuisines(cuisines: List<String>) {
        compositeDisposable.add(
            api.update(DinerProfileUpdate(cuisines))
                .compose(schedulerProvider.ioToMainCompletableScheduler())
                .subscribe({ userDetailManager.user.dinerProfile?.dislikedCuisines = cuisines }, { Timber.e(it) })
        )
    }

    /**
     * The SerializedName fixes the JSON field name for Gson even if the property is renamed.
     */
    data class DinerProfileUpdate(@SerializedName("dislikedCuisines") val dislikedCuisines: List<String>)

    interface DinerProfileApi {
        @PUT("/api/v1/user/profile")
        fun update(@Body body: DinerProfileUpdate): Completable
    }
}
