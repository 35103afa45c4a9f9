/*
 * Checks that OnVibrateSafeClickListener passes at most one click per WINDOW_MS. Time is moved
 * forward on the main looper's clock, and a counter records the clicks that get through. Writing W
 * for WINDOW_MS, a click at 0 passes, one at W-1 is blocked, and one at exactly W passes and
 * starts a new window.
 */
package com.dalvanix.common.listener;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnVibrateSafeClickListenerTest {

    @Test
    public void letsOneClickThroughPerWindow() {
        AtomicInteger clicks = new AtomicInteger();
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                clicks.incrementAndGet();
            }
        });
        button.performClick();                         // the first click ever goes through
        // Same instant as the first click, so it is swallowed.
        button.performClick();
        assertEquals(1, clicks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnVibrateSafeClickListener.WINDOW_MS - 1));
        button.performClick();                         // still inside the window
        assertEquals(1, clicks.get());
        // Together with the earlier wait this is exactly W after the first accepted click, the
        // first moment a click passes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        button.performClick();                         // the window counts from the click that went through
        // Immediately after the accepted click, so the new window blocks it.
        button.performClick();
        assertEquals(2, clicks.get());
    }
}
