/*
 * Signs in as user "3" on the rebate seed, a new user on the first day, and presses back on Home.
 * The ticket popup must show a countdown starting with "2". Its exit button must then close only
 * the popup and leave Home running.
 */
package com.dalvanix.lhm.ui.home.activity;

import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.TicketPopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeBackTicketTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void backOnHomeInTheNewUsersFirstDayOffersTheGiftAndLeavingKeepsTheAppRunning() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle(() -> false, 1500);                    // user info and the new-user status
        home.onBackPressed();
        TicketPopup ticket = popup(home, TicketPopup.class);
        later(1);
        assertTrue(((TextView) ticket.findViewById(R.id.cdv_ticket_popup)).getText().toString().startsWith("2"));
        // Exit must remove the popup without finishing Home.
        ticket.findViewById(R.id.tv_exit).performClick();
        assertNull(popup(home, TicketPopup.class));
        assertFalse(home.isFinishing());
    }
}
