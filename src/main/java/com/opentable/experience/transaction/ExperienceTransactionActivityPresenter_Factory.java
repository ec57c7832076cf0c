/*
 * Builds an ExperienceTransactionActivityPresenter from two injected Providers, one for
 * GlobalDTPState and one for ExperiencesContract.Interactor. The factory only stores the
 * Providers; each get call asks both for a value and passes them to a new presenter in that order,
 * so no presenter is shared between calls.
 */
package com.opentable.experience.transaction;

import com.opentable.experience.ExperiencesContract;
import com.opentable.global.GlobalDTPState;

import javax.inject.Provider;

public final class ExperienceTransactionActivityPresenter_Factory implements Provider<ExperienceTransactionActivityPresenter> {
    private final Provider<GlobalDTPState> globalDtpStateProvider;
    private final Provider<ExperiencesContract.Interactor> interactorProvider;

    public ExperienceTransactionActivityPresenter_Factory(Provider<GlobalDTPState> globalDtpStateProvider, Provider<ExperiencesContract.Interactor> interactorProvider) {
        this.globalDtpStateProvider = globalDtpStateProvider;
        this.interactorProvider = interactorProvider;
    }

    public ExperienceTransactionActivityPresenter get() {
        // Providers are consulted here rather than at construction, so each presenter gets
        // whatever they return at request time.
        return new ExperienceTransactionActivityPresenter(this.globalDtpStateProvider.get(), this.interactorProvider.get());
    }

    public static ExperienceTransactionActivityPresenter_Factory create(Provider<GlobalDTPState> globalDtpStateProvider, Provider<ExperiencesContract.Interactor> interactorProvider) {
        return new ExperienceTransactionActivityPresenter_Factory(globalDtpStateProvider, interactorProvider);
    }
}
