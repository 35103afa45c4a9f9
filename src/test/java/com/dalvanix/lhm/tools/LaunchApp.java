package com.dalvanix.lhm.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the backend stand-in with its sample data and the app's launcher Activity under Robolectric,
 * following the start-up chain to the next screen (README, "Start"):
 *   mvn -B -q test-compile exec:java@launch                      (no stored token: ends on GuideActivity)
 *   mvn -B -q test-compile exec:java@launch -Dstart.user=u1      (the sample user's token stored: ends on HomeActivity)
 */
public final class LaunchApp {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(LaunchLauncherActivity.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
                + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
