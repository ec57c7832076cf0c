/*
 * Checks that the intro screen stays open on a first unforced start and finishes at once when
 * started again unforced, while a forced start shows its pager regardless.
 */
package com.opentable.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunExperienceTest {

    private FirstRunExperience open(boolean forceShow) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(FirstRunExperience.class, FirstRunExperience.start(context, forceShow)).setup().get();
    }

    @Test
    public void aForcedIntroShowsAgainAfterItWasSeen() {
        // The first unforced open stays open and marks the intro as seen, so shouldShow turns
        // false and the next unforced open finishes itself.
        assertFalse(open(false).isFinishing());
        assertFalse(FirstRunExperience.shouldShow());
        assertTrue(open(false).isFinishing());

        // forceShow overrides the seen flag, and the pager being present shows the intro content
        // was built.
        FirstRunExperience forced = open(true);
        assertFalse(forced.isFinishing());
        assertNotNull(forced.findViewById(R.id.pager));
    }
}
