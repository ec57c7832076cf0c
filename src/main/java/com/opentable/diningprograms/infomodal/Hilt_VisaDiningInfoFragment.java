package com.opentable.diningprograms.infomodal;

import android.content.Context;

import com.opentable.di.AppComponentHolder;
import com.opentable.mvp.DaggerMVPFragment;
import com.opentable.mvp.DaggerPresenter;

/**
 * Fills the info modal's presenter when the fragment is attached, as the generated Hilt base
 * would (written by hand: no annotation processor runs).
 */
public abstract class Hilt_VisaDiningInfoFragment<P extends DaggerPresenter<?, ?>> extends DaggerMVPFragment<P> {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            AppComponentHolder.INSTANCE.getAppComponent().presenterComponent().inject((VisaDiningInfoFragment) this);
        }
    }
}
