package com.opentable.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.opentable.R;
import com.opentable.analytics.models.AppPage;

/**
 * Base of the app's screens; each names the page it shows for session analytics. A screen whose
 * layout holds a toolbar (R.id.toolbar) gets it as its action bar (getToolbar).
 */
public abstract class BaseActivity extends AppCompatActivity {

    public AppPage appPage() {
        return AppPage.UNKNOWN;
    }

    /**
     * The layout's toolbar (null when it has none); asked for the first time, it becomes the
     * screen's action bar with up navigation, unless the theme already gave the screen one.
     */
    public Toolbar getToolbar() {
        View view = findViewById(R.id.toolbar);
        if (!(view instanceof Toolbar)) {
            return null;
        }
        Toolbar toolbar = (Toolbar) view;
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return toolbar;
    }

    public void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /** Shows or hides the layout's action bar spinner (R.id.toolbar_progress), while work runs. */
    public void showIndeterminateProgressInActionBar(boolean show) {
        View progress = findViewById(R.id.toolbar_progress);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
