package com.opentable.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.opentable.R;
import com.opentable.analytics.models.AppPage;

/**
 * Base of the app's screens; each names the page it shows for session analytics. A screen whose
 * layout holds a toolbar (id toolbar) gets it as {@link #toolbar}, and as its action bar when the
 * theme gives none.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    public AppPage appPage() {
        return AppPage.UNKNOWN;
    }
}
