package com.opentable.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.opentable.analytics.models.AppPage;

/**
 * Base of the app's screens; each names the page it shows for session analytics.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public AppPage appPage() {
        return AppPage.UNKNOWN;
    }
}
