package com.opentable.rewards_hub;

import android.content.Context;

import com.opentable.di.AppComponentHolder;
import com.opentable.mvp.DaggerMVPFragment;
import com.opentable.mvp.DaggerPresenter;

/**
 * Fills the rewards hub's presenter when the fragment is attached, as the generated Hilt base
 * would (written by hand: no annotation processor runs).
 */
public abstract class Hilt_RewardsHubFragment<P extends DaggerPresenter<?, ?>> extends DaggerMVPFragment<P> {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            AppComponentHolder.INSTANCE.getAppComponent().presenterComponent().inject((RewardsHubFragment) this);
        }
    }
}
