/*
 * Starts the stub server seeded from seeds/lib.json, signs in user "1" and opens HomeActivity. It
 * checks that the content layout holds the view pager and that the shown home page fetches the
 * user. A coin value changed on the server between two checks then shows that the hidden Me page
 * does not fetch until its tab is clicked.
 */
package com.dalvanix.lhm.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @After
    public void tearDown() {
        // Stops the stub and releases the port lock, so the next test or JVM can serve the port.
        Backend.stop();
    }

    @Test
    public void homeShowsItsLayoutAndTheMeTabRefreshesTheUserEachTimeItIsShown() throws Exception {
        StubServer server = Backend.start("seeds/lib.json");
        Backend.signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // BaseActivity set activity_home as the content; BaseFragment built the pages (initView found their views).
        ViewGroup content = home.findViewById(android.R.id.content);
        // The first child of the content frame is the inflated activity layout.
        assertNotNull(content.getChildAt(0).findViewById(R.id.viewPager));
        TextView name = home.findViewById(R.id.tv_user_name_home);
        TextView coin = home.findViewById(R.id.tv_coin_me);
        assertTrue("the shown home page asks for the user", Backend.settle(() -> "小明".equals(name.getText().toString()), 5000));

        // Server state is changed only under the server's lock, the rule the stub's readers share.
        synchronized (server) {                                  // coins earned elsewhere meanwhile
            JsonObject user = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
            user.addProperty("coin", 250);
        }
        // A condition that is never true just lets the looper and network run for 200 ms, giving a
        // hidden page the time to ask if it would.
        Backend.settle(() -> false, 200);
        assertNotEquals("the hidden Me page does not ask", "250", coin.getText().toString());
        RecyclerView tabs = home.findViewById(R.id.navigation).findViewById(R.id.recyclerView);
        // The third tab row of the bottom navigation is the Me tab.
        View meTab = tabs.getChildAt(2);
        meTab.performClick();
        // Only a new user fetch can bring 250 into the coin text, so this proves the page asked
        // again when shown.
        assertTrue("the Me page asks again when shown", Backend.settle(() -> "250".equals(coin.getText().toString()), 5000));
    }
}
