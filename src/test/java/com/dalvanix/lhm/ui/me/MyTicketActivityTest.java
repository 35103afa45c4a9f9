/*
 * Tests the coupon screen opened from Home's my-ticket row, against the reward seed with user 1
 * signed in. The screen's pager holds one list fragment per status. The test waits for the unused
 * page to fill and checks that a used coupon is absent there. It then switches to the used tab and
 * taps the first unused row to reach its goods.
 */
package com.dalvanix.lhm.ui.me;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.me.activity.MyTicketActivity;
import com.dalvanix.lhm.ui.ticket.TicketGoodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.member.MemberActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTicketActivityTest {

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
    public void myCouponsFromMeAreListedByStatusAndAnUnusedOneLeadsToItsGoods() throws Exception {
        // Home is not waited on, because only the row's click handler is needed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_my_ticket).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyTicketActivity.class.getName(), open.getComponent().getClassName());

        MyTicketActivity activity = Robolectric.buildActivity(MyTicketActivity.class, open).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_my_ticket);
        // page() is called inside the wait so the fragment's view is looked up again on each try,
        // since the list arrives after setup.
        assertTrue(Backend.settle(() -> withText(page(pager, 0), "必中券") != null, 5000));
        // Kept for the checks below and for the final row tap.
        View unused = page(pager, 0);
        assertNotNull(withText(unused, "去使用"));
        assertNull("a used coupon is not in the unused tab", withText(unused, "已用必中券"));

        // The used tab's header moves the pager to page 1.
        activity.findViewById(R.id.tv_used_my_ticket).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Backend.settle(() -> withText(page(pager, 1), "已用必中券") != null, 5000));

        ((RecyclerView) unused.findViewById(R.id.rv_iule)).getChildAt(0).performClick();
        // The first row of the unused list opens TicketGoodsActivity.
        assertEquals(TicketGoodsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list page of tab i (the pages keep their order: unused, used, expired). */
    static View page(ViewPager pager, int i) {
        // Reaches the activity through the pager's context, so that context must be
        // MyTicketActivity itself; getView() is null until that fragment's view has been created.
        return ((MyTicketActivity) pager.getContext()).getSupportFragmentManager().getFragments().get(i).getView();
    }
}
