/*
 * Backs the premium access screens with two Retrofit services created from the injected Retrofit
 * instance. Restaurant loading goes to the personalizer collections search, and card validation
 * wraps the token in a verify request. The interactor also owns a replay subject for the
 * validation result; this class never emits to it.
 */
package com.opentable.premium

import com.opentable.dataservices.mobilerest.api.PersonalizerApi
import com.opentable.dataservices.mobilerest.api.PremiumAccessApi
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.premium.dto.PremiumAccessDto
import com.opentable.premium.dto.PremiumAccessVerifyCardRequest
import io.reactivex.Single
import io.reactivex.subjects.ReplaySubject
import retrofit2.Retrofit

class PremiumAccessInteractor(retrofit: Retrofit) : PremiumAccessMVPInteractor {
    /**
     * Sized to 1, so a late subscriber receives only the most recent validation flag.
     */
    private val premiumAccessValidationSubject: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)
    override fun getPremiumAccessValidationSubject(): ReplaySubject<Boolean> = premiumAccessValidationSubject
    private val personalizerApi = retrofit.create(PersonalizerApi::class.java)
    private val premiumAccessApi = retrofit.create(PremiumAccessApi::class.java)
    override fun loadPremiumAccessRestaurants(query: PersonalizerQuery): Single<SearchResult> {
        // The page is passed as its own argument as well as inside the query object.
        return personalizerApi.collectionsSearch(query.page, query)
    }

    override fun validateCard(token: String): Single<PremiumAccessDto> {
        return premiumAccessApi.verifyCard(PremiumAccessVerifyCardRequest(token))
    }
}
