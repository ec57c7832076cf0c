package com.opentable.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.opentable.R;
import com.opentable.analytics.models.AppPage;

/**
 * Base of the app's screens; each names the page it shows for session analytics. A screen whose
 * layout holds a toolbar (R.id.toolbar) gets it as {@link #toolbar} once its content is set, and as
 * its action bar, with an up button, when the theme gives none.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    public AppPage appPage() {
        return AppPage.UNKNOWN;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        useToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toolbar == null) {
            useToolbar();
        }
    }

    private void useToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
        setTitle(title);
    }

    /** Shows or hides the layout's action bar spinner (R.id.toolbar_progress) while work runs. */
    public void showIndeterminateProgressInActionBar(boolean show) {
        View progress = findViewById(R.id.toolbar_progress);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Takes the view out of the layout it is in, so that it can be put in another. */
    protected static void clearParent(android.view.View view) {
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
