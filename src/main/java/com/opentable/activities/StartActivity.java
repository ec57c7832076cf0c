package com.opentable.activities;

import android.app.Activity;
import android.os.Bundle;

import com.opentable.utils.StartupConfig;

/**
 * The launcher: loads the server's startup configuration (the feature settings that the screens
 * read) and opens home, with the first-run intro on top of it the first time.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StartupConfig();
        Home.start(this);
        if (FirstRunExperience.shouldShow()) {
            startActivity(FirstRunExperience.start(this, false));
        }
        finish();
    }
}
