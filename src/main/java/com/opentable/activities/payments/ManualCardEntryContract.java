package com.opentable.activities.payments;

import com.opentable.premium.dto.PremiumAccessValidationError;

public interface ManualCardEntryContract {
    /**
     * View side of the manual card entry screen, driven by its presenter.
     */
    interface View {

        void finishWithCardInfo();

        void finishWithResult(int resultCode);

        void setupCardEntryForCapitalOne();

        void setupCardEntry();

        /**
         * Takes a View visibility constant such as View.VISIBLE or View.GONE.
         */
        void setProgressVisibility(int visibility);

        void handlePremiumAccessValidation();

        void showPremiumAccessError(PremiumAccessValidationError error);

    }
}
