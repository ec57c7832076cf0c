package com.opentable.diningprograms;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.opentable.di.AppComponentHolder;
import com.opentable.diningprograms.analytics.VisaDiningAnalyticsAdapter;

/**
 * Fills the benefits fragment's injected fields when it is attached, as the generated Hilt base
 * would (written by hand: no annotation processor runs).
 */
public abstract class Hilt_DiningProgramsBenefitsFragment extends Fragment {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            DiningProgramsBenefitsFragment fragment = (DiningProgramsBenefitsFragment) this;
            fragment.visaAnalyticsAdapter = new VisaDiningAnalyticsAdapter();
            fragment.diningProgramsVerificationState = AppComponentHolder.INSTANCE.getAppComponent().diningProgramsVerificationState();
        }
    }
}
