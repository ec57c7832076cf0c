package com.opentable.dialogs.tos;

/** Told when the diner accepts the terms; the screen then goes on with what it was doing. */
public interface TOSDialogListener {

    void onTermsAccepted();

    /** A screen (or fragment) that shows the terms dialog and hears its answer. */
    interface TOSListenerHolder {
        TOSDialogListener getTosListener();
    }
}
