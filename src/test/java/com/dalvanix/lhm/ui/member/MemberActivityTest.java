/*
 * Tests the member centre against the reward seed with user 1 signed in. The first test checks the
 * level-up popup and the VIP goods. The second receives the monthly coupon and then follows it to
 * its goods. The static helpers serve other tests as well: scrolledTo scrolls a list until a row
 * shows some text, popup finds a popup view added over the content, and withText searches a view
 * tree for an exact text; MyTicketActivityTest imports withText.
 */
package com.dalvanix.lhm.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.GetCouponPopup;
import com.dalvanix.lhm.ui.popup.MemberLevelUpPopup;
import com.dalvanix.lhm.ui.ticket.TicketGoodsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/reward.json");
        Backend.signIn("1");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theCentreShowsTheLevelItsChangeAndTheVipGoods() throws Exception {
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // The level-up popup appears only after the server replies, and it is given up to 10 s.
        assertTrue(Backend.settle(() -> popup(activity, MemberLevelUpPopup.class) != null, 10000));
        View up = popup(activity, MemberLevelUpPopup.class);
        assertEquals("普通会员", ((TextView) up.findViewById(R.id.tv_now_level)).getText().toString());
        assertEquals("白银会员", ((TextView) up.findViewById(R.id.tv_up_level)).getText().toString());
        // The coins added for the level-up.
        assertEquals("+200", ((TextView) up.findViewById(R.id.tv_add_coin)).getText().toString());
        assertTrue("vip goods", Backend.settle(() -> scrolledTo(activity.findViewById(R.id.rv_member), "会员专享 智能手环") != null, 5000));
        assertEquals("level 1 has no upgrade button", View.GONE, activity.findViewById(R.id.tv_up_level).getVisibility());
    }

    @Test
    public void theMonthlyCouponIsReceivedAndThenLeadsToItsGoods() throws Exception {
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // Waits until the card's receive text has been scrolled into view before clicking the
        // card.
        assertTrue(Backend.settle(() -> scrolledTo(activity.findViewById(R.id.rv_member), "领取") != null, 10000));
        View card = activity.findViewById(R.id.ctv_issue);
        // The first click receives the coupon.
        card.performClick();
        assertTrue(Backend.settle(() -> popup(activity, GetCouponPopup.class) != null, 5000));
        View got = popup(activity, GetCouponPopup.class);
        assertEquals("必中券领取成功", ((TextView) got.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(withText(got, "会员必中券"));
        // Server state is read under its lock: after receiving, the first user's isCoupon is 0 and
        // there are 3 coupons.
        synchronized (Backend.server()) {
            JsonObject u = Backend.server().state().getAsJsonArray("users").get(0).getAsJsonObject();
            assertEquals(0, u.get("isCoupon").getAsInt());
            assertEquals(3, Backend.server().state().getAsJsonArray("coupons").size());
        }
        // A second click on the same card opens the coupon's goods instead of receiving again.
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketGoodsActivity.class.getName(), next.getComponent().getClassName());
        TicketGoodsActivity goods = Robolectric.buildActivity(TicketGoodsActivity.class, next).setup().get();
        assertTrue("the goods a coupon applies to", Backend.settle(() -> scrolledTo(goods.findViewById(R.id.rv_ticket_goods), "蓝牙耳机") != null, 5000));
    }

    /** Scrolls the list down as a user does, a screen at a time, until a row shows this text. */
    public static View scrolledTo(RecyclerView list, String text) {
        // At most 10 tries, returning null after that; each try checks the rows on screen, then
        // scrolls by the list's height, so a list with height 0 never moves.
        for (int i = 0; i < 10; i++) {
            View v = withText(list, text);
            if (v != null) {
                return v;
            }
            list.scrollBy(0, list.getHeight());
        }
        return null;
    }

    public static View popup(Activity a, Class<?> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Popups are children of android.R.id.content; searching from the last child down returns
        // the most recently added popup of that type.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The first TextView under root showing exactly this text. */
    public static View withText(View root, String text) {
        // Matches the whole text exactly; the search is depth-first in child order, so the first
        // match in that order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
