package com.opentable.diningprograms;

import com.opentable.dataservices.mobilerest.api.DiningProgramsApi;
import com.opentable.dataservices.mobilerest.model.DiningProgramsEligibility;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import retrofit2.Retrofit;

/**
 * Which dining programmes the signed-in diner is verified for (Visa dining, Visa events, Chase),
 * as the programme eligibility service last answered; unverified until it has.
 */
public class DiningProgramsVerificationState {
    private final DiningProgramsApi api;
    private DiningProgramsEligibility eligibility = new DiningProgramsEligibility();
    private final PublishSubject<DiningProgramsEligibility> answers = PublishSubject.create();
    /** The last answer that no screen has taken yet (flush), or null. */
    private DiningProgramsEligibility unseen;

    public DiningProgramsVerificationState(Retrofit retrofit) {
        api = retrofit.create(DiningProgramsApi.class);
    }

    /** Asks the eligibility service again; a signed-out diner (or a failure) counts as unverified. */
    public Completable refresh() {
        return api.eligibility()
                .onErrorReturnItem(new DiningProgramsEligibility())
                .doOnSuccess(answer -> {
                    eligibility = answer;
                    unseen = answer;
                    answers.onNext(answer);
                })
                .ignoreElement();
    }

    /** Each answer of the eligibility service from now on, the one not yet flushed first. */
    public Observable<DiningProgramsEligibility> getDiningProgramsVerificationState() {
        return Observable.defer(() -> unseen != null ? answers.startWith(unseen) : answers);
    }

    /** The last answer has been taken: a later subscriber gets only the next ones. */
    public void flush() {
        unseen = null;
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
