package com.opentable.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.opentable.R;

/**
 * The app's wait dialog: an endless spinner with a loading message until the screen dismisses it.
 */
public class OpenTableProgressDialog extends ProgressDialog {

    public OpenTableProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(R.string.progress_loading));
    }
}
