/*
 * Checks that usage events reach the seeded backend in order. Launching MainActivity with no one
 * signed in records app_launch with version 2.1.0 and a JSON null user. After user 1 signs in,
 * showing OrderDetailActivity for order 1004 records order_detail_show with that user's id.
 */
package com.dalvanix.lhm.ui.start;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.content.Intent;

import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static JsonObject event(int i) {
        // State is read while holding the server object's lock; an index not yet filled gives
        // null, which lets settle keep polling until that event arrives.
        synchronized (Backend.server()) {
            JsonArray events = Backend.server().state().getAsJsonArray("events");
            return events.size() > i ? events.get(i).getAsJsonObject() : null;
        }
    }

    @Test
    public void theLaunchAndAnOrderShownReachTheServer() throws Exception {
        Backend.start("seeds/money.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Backend.settle(() -> event(0) != null, 5000));
        assertEquals("app_launch", event(0).get("eventId").getAsString());
        assertEquals("2.1.0", event(0).get("version").getAsString());
        assertTrue(event(0).get("userId").isJsonNull());

        Backend.signIn("1");
        Intent order = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra(IuleConstant.ORDER_ID, "1004");
        Robolectric.buildActivity(OrderDetailActivity.class, order).setup();
        assertTrue(Backend.settle(() -> event(1) != null, 5000));
        assertEquals("order_detail_show", event(1).get("eventId").getAsString());
        assertEquals("1", event(1).get("userId").getAsString());
    }
}
