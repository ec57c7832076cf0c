package com.opentable.activities.profile;


/**
 * The SMS opt-in switch: how it is shown (compact, extended, as a dialog), and what the diner's
 * change does (sent to the server at once, or handed to the screen that books).
 */
public interface SmsToggleContract {

    interface View {
        void setCompactMode();

        void setExtendedMode(boolean anonymous);

        void setOptInDialogMode();

        /** The screen keeps the choice and sends it with its own request. */
        void delegateSmsOptIn(boolean smsOptIn);

        void startUpdate();

        void endUpdate();
    }

    interface Presenter extends com.opentable.mvp.Presenter<View> {
        /** The diner flipped the switch. */
        void toggleChangedByUser(boolean isOptedIn);

        /** The switch shows this state; nothing is sent. */
        void setToggleState(boolean isOptedIn);
    }

    /** What the opt-in dialog reports. */
    interface Analytics {
        void showOptinDialog();

        void tapMaybeLater();

        void tapAllow();

        void dismiss();
    }
}
