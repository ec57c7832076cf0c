/*
 * Contract for premium-access data: a one-shot restaurant search for a PersonalizerQuery, and card
 * validation that returns a PremiumAccessDto. It also exposes a ReplaySubject, which replays
 * earlier Boolean validation values to subscribers that join late.
 */
package com.opentable.premium;

import com.opentable.dataservices.mobilerest.model.SearchResult;
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery;
import com.opentable.premium.dto.PremiumAccessDto;

import io.reactivex.Single;
import io.reactivex.subjects.ReplaySubject;

public interface PremiumAccessMVPInteractor {
    Single<SearchResult> loadPremiumAccessRestaurants(PersonalizerQuery query);

    ReplaySubject<Boolean> getPremiumAccessValidationSubject();

    Single<PremiumAccessDto> validateCard(String cardNumber);

}
