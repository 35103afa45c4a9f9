/*
 * Checks InputCodeTimer's countdown on the main looper. A 3000 ms timer with a 1000 ms step
 * reports the whole seconds left as 3, 2, 1 and then calls finish once. It never reports 0, and it
 * stays silent once the time has run out.
 */
package com.dalvanix.common.timer;

import android.os.Looper;

import com.dalvanix.common.adapter.InputCodeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputCodeTimerTest {

    private final List<String> events = new ArrayList<>();
    private final InputCodeAdapter adapter = new InputCodeAdapter() {
        @Override
        public void onOverTimeTick(int overTime) {
            events.add(String.valueOf(overTime));
        }

        @Override
        public void onTimeFinish() {
            events.add("finish");
        }
    };

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ticksTheWholeSecondsLeftThenFinishesOnce() {
        // 3000 ms total with a 1000 ms step gives ticks of 3, 2 and 1 seconds left.
        new InputCodeTimer(adapter, 3000, 1000).start();
        // Idling for zero time runs the first tick, which start posts right away.
        pass(0);
        assertEquals(List.of("3"), events);
        pass(1000);
        assertEquals(List.of("3", "2"), events);
        // Far more time than is left: only the final tick and one finish arrive, with no tick for
        // 0 and nothing repeated.
        pass(5000);
        assertEquals(List.of("3", "2", "1", "finish"), events);
    }
}
