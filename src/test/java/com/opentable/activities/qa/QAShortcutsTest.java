/*
 * Checks the QA screens: the first shortcut opens value lookups, which show the server's startup
 * configuration once it has been fetched and cached, and the QA menu's About item replaces the QA
 * screen. The stub server runs around each test, so the fetch is answered locally.
 */
package com.opentable.activities.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.activities.About;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QAShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start(app);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A new screen is built on each call, so its text reflects whatever configuration is cached
     * when it is created.
     */
    private String lookups(Intent intent) {
        QAValueLookups screen = Robolectric.buildActivity(QAValueLookups.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.cofigurationDetails)).getText().toString();
    }

    @Test
    public void valueLookupsShowTheServersStartupConfigurationOnceFetched() throws InterruptedException {
        QAShortcuts shortcuts = Robolectric.buildActivity(QAShortcuts.class, QAShortcuts.start(app)).setup().get();
        ListView list = shortcuts.findViewById(R.id.qa_shortcuts_list);
        // The list's rows are created first, so that the click on position 0 has a row to act on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The shortcut starts its activity through the application, so the intent is read from the
        // application's shadow.
        Intent valueLookups = shadowOf(app).getNextStartedActivity();
        assertEquals(QAValueLookups.class.getName(), valueLookups.getComponent().getClassName());

        // Nothing cached yet: the defaults show, and the configuration is fetched for later screens.
        assertTrue(lookups(valueLookups).contains("isFbEnabled: false"));
        // Polls up to 300 times, 10 ms apart (about three seconds), rebuilding the screen each
        // time, because the fetch is asynchronous and only a new screen reads the updated cache.
        String shown = "";
        for (int i = 0; i < 300 && !shown.contains("isFbEnabled: true"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = lookups(valueLookups);
        }
        // The shown text is the failure message, so a timeout reports what was on screen.
        assertTrue(shown, shown.contains("isFbEnabled: true"));
        assertTrue(shown.contains("isGooglePlusEnabled: false"));
        assertTrue(shown.contains("isRenbeZoPhotoWidgetEnabled: true"));
    }

    @Test
    public void qaMenuOpensAboutInPlaceOfTheQaScreen() {
        QAValueLookups screen = Robolectric.buildActivity(QAValueLookups.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_about);
        assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening About also finishes the QA screen rather than stacking on top of it.
        assertTrue(screen.isFinishing());
    }
}
