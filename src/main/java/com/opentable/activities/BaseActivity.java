package com.opentable.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.opentable.R;
import com.opentable.analytics.models.AppPage;

/**
 * Base of the app's screens; each names the page it shows for session analytics. A screen whose
 * layout holds a toolbar (R.id.toolbar) gets it as its action bar, with an up button.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    public AppPage appPage() {
        return AppPage.UNKNOWN;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
