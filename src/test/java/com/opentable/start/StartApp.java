package com.opentable.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: Robolectric is a JUnit runner, so main() hands StartScreen to JUnit.
 * -Duri=... starts the activity that the URI resolves to instead of the launcher.
 */
public final class StartApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
