package com.opentable.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.opentable.R;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the launcher; returns the activity it leaves on top (Robolectric gives the last started first). */
    private Intent launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(Robolectric.buildActivity(StartActivity.class, launcher).setup().get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheIntroOnceThenHomeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());

        Intent intro = launch(app);
        assertEquals(FirstRunExperience.class.getName(), intro.getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(BottomNavigationHomeActivity.class.getName(), home.getComponent().getClassName());
        FirstRunExperience fre = Robolectric.buildActivity(FirstRunExperience.class, intro).setup().get();
        assertFalse(fre.isFinishing());
        fre.findViewById(R.id.page_one).findViewById(R.id.submit).performClick();
        assertTrue(fre.isFinishing());

        home = launch(app);
        assertEquals(BottomNavigationHomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        BottomNavigationHomeActivity activity = Robolectric.buildActivity(BottomNavigationHomeActivity.class, home).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(5, tabs.getMenu().size());
        assertEquals(R.id.tab_search, tabs.getSelectedItemId());
    }
}
