/*
 * Handles a premium access deep link by resolving it in two network steps and then opening the
 * premium access screen. First the deep link is reverse-looked-up to a path or URL. Its
 * collectionToken query parameter then drives a recommendation lookup, and the returned collection
 * is stored and used to build a Home-then-PremiumAccessActivity back stack. If either request
 * fails, the user is sent back to the browser with the link. Every subscription goes into the
 * shared CompositeDisposable so its owner can dispose pending work.
 */
package com.opentable.deeplink.launchers

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri

import com.opentable.activities.Home
import com.opentable.dataservices.mobilerest.api.HomeApi
import com.opentable.dataservices.mobilerest.api.UrlLookupApi
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.RecommendationLookupQuery
import com.opentable.dataservices.mobilerest.model.urls.ReverseLookupQuery
import com.opentable.deeplink.DeepLinkReader
import com.opentable.di.AppComponentHolder
import com.opentable.premium.PremiumAccessActivity
import com.opentable.utils.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class PremiumAccessLauncher(
    private val activity: Activity,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider : SchedulerProvider
): SearchLauncher(activity, compositeDisposable) {
    
    private var recommendations: RestaurantCollection? = null
    var deepLink: String? = null
        private set
    
    /**
     * Inputs other than a DeepLinkReader are ignored.
     */
    override fun handle(properties: Any) {
        if(properties is DeepLinkReader){
            lookupNlUrl(properties)
        }
    }
    
    fun lookupNlUrl(deepLinkReader: DeepLinkReader) {
        deepLink = deepLinkReader.deepLink.toString()
        val apiInterface = AppComponentHolder.appComponent.retrofit().create(UrlLookupApi::class.java)
        
        val disposable = apiInterface.reverseLookupDeepLinkUri(ReverseLookupQuery(deepLink!!))
            .compose(schedulerProvider.ioToMainSingleScheduler())
            .subscribe(Consumer {
                // Prefers the lookup's path, then its url; if both are null, the empty string
                // makes the next step redirect to the browser.
                lookupRecommendationDetails(deepLinkReader, it?.path ?: it?.url ?: "")
        }, Consumer {
            redirectBackToBrowser(deepLink)
        })
        
        compositeDisposable.add(disposable)
    }
    
    fun lookupRecommendationDetails(deepLinkReader: DeepLinkReader, nomadLong: String){
        if(!nomadLong.isBlank()) {
            // A string that throws while being parsed or queried, or that lacks the parameter,
            // yields an empty token; for example, /list?collectionToken=abc gives abc.
            val collectionToken =
                try {
                    val nomadLongUri = Uri.parse(nomadLong)
                    nomadLongUri.getQueryParameter("collectionToken")
                } catch (exception: Exception) {
                    null
                } ?: ""
            
            val query = RecommendationLookupQuery(collectionToken)
            val originalUri = deepLinkReader.deepLink.toString()
            
            val disposable = AppComponentHolder.appComponent.retrofit().create(HomeApi::class.java)
                .lookupRecommendation(query)
                .compose(schedulerProvider.ioToMainSingleScheduler())
                .subscribe(Consumer {
                        // A response with no collection ends here without launching or
                        // redirecting.
                        it?.collection?.let { checkLocationAndLaunchPremium(it) }
                }, Consumer<Throwable> {
                    redirectBackToBrowser(originalUri)
                })
            compositeDisposable.add(disposable)
        } else {
            redirectBackToBrowser(deepLink)
        }
    }

    fun checkLocationAndLaunchPremium(recommendations: RestaurantCollection) {
        this.recommendations = recommendations
        launchPremiumAccess()
    }

    fun launchPremiumAccess() {
        val homeIntent = Intent(activity, Home.getActivityClass())

        // Throws if no collection has been stored, so checkLocationAndLaunchPremium must run
        // first.
        val legacyReservation = this.recommendations ?: throw IllegalArgumentException()
        val premiumAccessIntent = PremiumAccessActivity.start(activity, legacyReservation, true)

        // Home sits under the premium screen, so backing out lands on Home rather than on the
        // finished launching activity.
        TaskStackBuilder.create(activity)
            .addNextIntent(homeIntent)
            .addNextIntent(premiumAccessIntent)
            .startActivities()

        activity.finish()
    }
}
