package com.opentable.activities;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.opentable.R;

/**
 * Base of the older screens whose layout is a DrawerLayout: the main content is set by the
 * subclass, and the drawers around it are opened and closed here.
 */
public abstract class NavDrawerActivity extends BaseActivity {
    protected DrawerLayout drawerLayout;
    /** Set by the subclass before its content view: told of the drawers' opening and closing. */
    protected DrawerListener drawerListener;
    protected ActionBarDrawerToggle drawerToggle;

    /** A drawer listener that overrides only the events it needs. */
    protected static class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    }

    /**
     * Sets the view that holds the screen's main content and finds the drawer layout around it.
     */
    protected void setMainContentView(View mainContent) {
        View parent = mainContent;
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        drawerLayout = (DrawerLayout) parent;
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
            if (drawerListener != null) {
                drawerLayout.addDrawerListener(drawerListener);
            }
        }
        updateActionBarNavigation();
    }

    public void closeDrawers() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public boolean isNavDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    public boolean isDrawerVisible() {
        return drawerLayout != null
                && (drawerLayout.isDrawerVisible(Gravity.START) || drawerLayout.isDrawerVisible(Gravity.END));
    }

    /**
     * Shows the action bar's up button; subclasses change it with the drawer's state.
     */
    protected void updateActionBarNavigation() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
