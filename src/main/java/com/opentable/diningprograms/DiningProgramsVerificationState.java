package com.opentable.diningprograms;

import com.opentable.dataservices.mobilerest.api.DiningProgramsApi;
import com.opentable.dataservices.mobilerest.model.DiningProgramsEligibility;

import io.reactivex.Completable;
import retrofit2.Retrofit;

/**
 * Which dining programmes the signed-in diner is verified for (Visa dining, Visa events, Chase),
 * as the programme eligibility service last answered; unverified until it has.
 */
public class DiningProgramsVerificationState {
    private final DiningProgramsApi api;
    private DiningProgramsEligibility eligibility = new DiningProgramsEligibility();

    public DiningProgramsVerificationState(Retrofit retrofit) {
        api = retrofit.create(DiningProgramsApi.class);
    }

    /** Asks the eligibility service again; a signed-out diner (or a failure) counts as unverified. */
    public Completable refresh() {
        return api.eligibility()
                .onErrorReturnItem(new DiningProgramsEligibility())
                .doOnSuccess(answer -> eligibility = answer)
                .ignoreElement();
    }

    public boolean isUserVisaVerified() {
        return eligibility.isVisa();
    }

    public boolean isUserVisaEventsProgramVerified() {
        return eligibility.isVisaEvents();
    }

    public boolean isUserChaseVerified() {
        return eligibility.isChase();
    }
}
