/*
 * Tests the friends screen against the money seed, once for a user with an invited friend and once
 * for a user with none. Each test first loads that user's info the way Me does, and only then
 * builds the screen.
 */
package com.dalvanix.lhm.ui.me.activity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.util.ApiRequestUtil;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Me's "my friends" row, with the user loaded as Me has it. */
    private MyFriendsActivity open(String user) throws Exception {
        // A fresh process, a sign-in and a finished getUserInfo load leave the user's info cached
        // in ApiRequestUtil before the screen is built.
        Backend.freshProcess();
        Backend.signIn(user);
        ApiRequestUtil.getInstance().getUserInfo(null);
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null, 5000));
        return Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
    }

    @Test
    public void theInvitedFriendsAreListed() throws Exception {
        MyFriendsActivity a = open("1");
        RecyclerView list = a.findViewById(R.id.rv_my_friends);
        assertTrue(Backend.settle(() -> {
            // layOut runs inside the wait, so rows that arrive later are laid out before the
            // search.
            layOut(list);
            return findText(list, "小红") != null;
        }, 5000));
        // The title counts the friends: 1 here and 0 for user 3.
        assertEquals("我的好友(1)", text(a, R.id.tv_back));
    }

    @Test
    public void noFriendsShowsTheEmptyPicture() throws Exception {
        MyFriendsActivity a = open("3");
        // With no friends, the empty picture becomes visible.
        assertTrue(Backend.settle(() -> a.findViewById(R.id.iv_no_friends).getVisibility() == View.VISIBLE, 5000));
        assertEquals("我的好友(0)", text(a, R.id.tv_back));
    }
}
