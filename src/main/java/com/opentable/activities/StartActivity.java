package com.opentable.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: opens home, with the first-run intro on top of it the first time.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Home.start(this);
        if (FirstRunExperience.shouldShow()) {
            startActivity(FirstRunExperience.start(this, false));
        }
        finish();
    }
}
