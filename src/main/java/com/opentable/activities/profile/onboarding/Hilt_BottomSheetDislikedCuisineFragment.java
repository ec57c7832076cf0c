package com.opentable.activities.profile.onboarding;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.opentable.di.AppComponentHolder;
import com.opentable.mvp.DaggerPresenter;

/**
 * Fills the disliked-cuisines sheet's presenter when it is attached, as the generated Hilt base
 * would (written by hand: no annotation processor runs); the sheet is the presenter's view while
 * it is started.
 */
public abstract class Hilt_BottomSheetDislikedCuisineFragment<P extends DaggerPresenter<?, ?>> extends BottomSheetDialogFragment {
    public P presenter;
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            AppComponentHolder.INSTANCE.getAppComponent().presenterComponent().inject((BottomSheetDislikedCuisineFragment) this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStart() {
        super.onStart();
        ((DaggerPresenter<Object, ?>) presenter).attachView(this);
    }

    @Override
    public void onStop() {
        presenter.detachView();
        super.onStop();
    }
}
