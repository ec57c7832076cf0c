package com.opentable.diningprograms.landingpage;

import android.content.Context;

import com.opentable.di.AppComponentHolder;

/**
 * Fills the Visa landing page's presenter when the fragment is attached, as the generated Hilt base
 * would (written by hand: no annotation processor runs).
 */
public abstract class Hilt_VisaDiningLandingPageFragment<V extends DiningProgramsLandingPageContract.View, P extends LandingPageCollectionPresenter<V>>
        extends DiningProgramsLandingPageFragment<V, P> {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            AppComponentHolder.INSTANCE.getAppComponent().presenterComponent().inject((VisaDiningLandingPageFragment) this);
        }
    }
}
