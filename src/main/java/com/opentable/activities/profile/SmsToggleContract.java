package com.opentable.activities.profile;


/**
 * The SMS opt-in switch: how it is shown (compact, extended, as a dialog), and what the diner's
 * change does (sent to the server at once, or handed to the screen that books).
 */
public interface SmsToggleContract {

    interface View {
        void setCompactMode();

        /** Closes the opt-in dialog; the switch shown on a screen has nothing to close. */
        default void dismissDialog() {
        }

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

        /** The opt-in dialog's "allow": the diner opts in. */
        void tapAllow();

        /** The opt-in dialog's "maybe later": the dialog closes, nothing changes. */
        void tapMaybeLater();

        /** The opt-in dialog closes. */
        void dismiss();
    }

    /** What the opt-in dialog reports. */
    interface Analytics {
        void showOptinDialog();

        void tapMaybeLater();

        void tapAllow();

        void dismiss();
    }
}
