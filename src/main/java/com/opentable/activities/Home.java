/*
 * Every route to home goes through getIntent. It targets the bottom-navigation home screen and
 * reuses a running instance, closing the screens above it.
 */
package com.opentable.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;

/**
 * Routes to the home screen that this build shows.
 */
public final class Home {

    private Home() {
    }

    public static Class<? extends Activity> getActivityClass() {
        return BottomNavigationHomeActivity.class;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, getActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void start(Context context) {
        Intent intent = getIntent(context);
        if (!(context instanceof Activity)) {
            // A context that is not an activity can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
