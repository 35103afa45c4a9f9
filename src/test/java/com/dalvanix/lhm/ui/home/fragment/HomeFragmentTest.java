/*
 * Exercises Home's list for user "1" on the browse seed. It covers the goods tabs and the detail
 * each card opens, paging to the end, a failed goods request, the banners, the function grid with
 * its app-mode variant, and the VIP and limited strips. Most tests call open, which waits for the
 * first tab's "四件套" card, and then act through Browse's text and tap helpers. Browse's next waits
 * for each started screen and checks its class. The h1600dp screen lays the sections out at once;
 * the paging test shrinks it to h470dp so that scrolling is needed.
 */
package com.dalvanix.lhm.ui.home.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.me.activity.JoinUsActivity;
import com.dalvanix.lhm.ui.member.MemberActivity;
import com.dalvanix.lhm.ui.member.MemberGoodsActivity;
import com.dalvanix.lhm.ui.reward.SignActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.dalvanix.lhm.config.IuleConstant.GOODS_ID;
import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.tap;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static com.dalvanix.lhm.ui.home.Browse.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeFragmentTest {
    private HomeActivity home;
    private View list;

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Fills home and list; the first tab counts as loaded once "四件套" shows.
     */
    private void open() throws Exception {
        home = home();
        list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "四件套") != null));
    }

    /**
     * Clicks a card through the grandparent of its name text, one level above the row that
     * Browse's tap clicks.
     */
    private void tapCard(String name) {
        ((View) text(list, name).getParent().getParent()).performClick();
    }

    @Test
    public void tabsListTheirGoodsAndATapOpensTheDetailByGoodsType() throws Exception {
        open();
        tapCard("四件套");
        // Goods "3" opens the rebate detail, while goods "7" from the "好物预告" tab opens the
        // free-tryouts detail, so the detail screen is chosen by goods type.
        assertEquals("3", next(home, GoodsRebateDetailsActivity.class).getStringExtra(GOODS_ID));
        tap(list, "好物预告");
        // The tab switch counts as done only when the new goods show and the old one is gone.
        assertTrue(settle(() -> text(list, "空气炸锅") != null && text(list, "四件套") == null));
        tapCard("空气炸锅");
        assertEquals("7", next(home, GoodsFreeTryoutsDetailsActivity.class).getStringExtra(GOODS_ID));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingToTheEndAsksTheNextPageAndAnEmptyPageEndsTheList() throws Exception {
        RecyclerView rows = home().findViewById(R.id.refresh).findViewById(R.id.recyclerView);
        assertTrue(settle(() -> rows.getAdapter().getItemCount() > 8)); // the four goods of the first tab are in
        // Scrolling to the last row triggers the request for the next page.
        rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
        // atEnd jumps to the last row again each round because every page appends rows; it stops
        // once the end row shows.
        assertTrue(settle(() -> atEnd(rows, "- 已经到底了哦 -")));
        rows.scrollToPosition(0);
        assertTrue(settle(() -> {
            // Moves 100 px per round until the tab row is laid out.
            rows.scrollBy(0, 100);                                      // down past the goods strips to the tabs
            return text(rows, "好物疯抢") != null;
        }));
        tap(rows, "好物疯抢"); // a new tab starts again from the first page, without the end row
        assertTrue(settle(() -> atEnd(rows, "保温杯") && text(rows, "四件套") == null && text(rows, "- 已经到底了哦 -") == null));
    }

    /** Shows the list's last rows; true when text is among them. */
    private static boolean atEnd(RecyclerView rows, String text) {
        // The item count is read again on every call, so rows from a page that just arrived are
        // reached too.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        return text(rows, text) != null;
    }

    @Test
    public void aFailedGoodsRequestEmptiesTheListAndShowsTheEmptyRow() throws Exception {
        open();
        synchronized (Backend.server()) { // a broken goods record: the stand-in answers code 500
            // Appends a non-object to the goods array, which makes the next goods request fail.
            Backend.server().state().getAsJsonArray("goods").add("broken");
        }
        tap(list, "低价折扣");
        // The list must drop the old goods and show the iv_empty row.
        assertTrue(settle(() -> text(list, "四件套") == null && list.findViewById(R.id.iv_empty) != null));
    }

    @Test
    public void carouselsLoadFromTheirConfigKeysAndATapRoutesByAdType() throws Exception {
        open();
        String base = Backend.server().baseUrl();
        // The home banner needs at least 3 pages. They must open goods "5", the help page, and
        // invite, which has no extra and so shows as "null".
        List<String> homeOpens = tapAll(home, list.findViewById(R.id.mbv_home_banner), 3);
        assertTrue(homeOpens.toString(), homeOpens.contains("FreeGoodsDetailsActivity 5")
                && homeOpens.contains("CommonWebActivity " + base + "h5/help.html") && homeOpens.contains("InviteFriendsActivity null"));
        assertEquals("[GoodsFreeTryoutsDetailsActivity 1]", tapAll(home, home.findViewById(R.id.banner_mz_me), 1).toString());
        tap(list, "签到");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, next(home, SignActivity.class)).setup().get();
        List<String> signOpens = tapAll(sign, sign.getWindow().getDecorView(), 3); // 2 banners, looped: 3 pages
        assertTrue(signOpens.toString(), signOpens.contains("GoodsRebateDetailsActivity 3")
                && signOpens.contains(Intent.ACTION_CHOOSER)); // invite banners share through the system outside home/me
    }

    /** Taps every loaded banner page under root (at least n) and tells what each opened. */
    private static List<String> tapAll(android.app.Activity screen, View root, int n) throws Exception {
        // Pages are gathered again each round, after a clear so that none counts twice, until at
        // least n are bound.
        List<View> pages = new ArrayList<>();
        assertTrue(settle(() -> {
            pages.clear();
            collect(root, pages);
            return pages.size() >= n;
        }));
        List<String> opened = new ArrayList<>();
        for (View page : pages) {
            // Each started intent is taken off the queue right after its click, so every page's
            // result stands alone.
            page.performClick();
            Intent i = shadowOf(screen).getNextStartedActivity();
            // An intent without a component, such as a chooser, is recorded by its action.
            // Otherwise the record is the class name after the last dot plus the url extra, or
            // GOODS_ID when there is no url. For example: "CommonWebActivity " + base +
            // "h5/help.html".
            opened.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                    + (i.hasExtra("url") ? i.getStringExtra("url") : i.getStringExtra(GOODS_ID)));
        }
        return opened;
    }

    private static void collect(View v, List<View> out) {
        // Walks every child depth first. Only banner images that already have a click listener
        // count, so pages not yet bound are skipped.
        if (v.getId() == R.id.iv_common_banner && v.hasOnClickListeners()) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void functionGridOpensSignServiceInviteMemberAndHelp() throws Exception {
        open();
        Class<?>[] screens = {SignActivity.class, JoinUsActivity.class, InviteFriendsActivity.class, MemberActivity.class, CommonWebActivity.class};
        String[] cells = {"签到", "客服", "邀请", "会员", "帮助"};
        // cells and screens are paired by index, and next removes each started screen from the
        // queue, so every tap is checked on its own.
        for (int i = 0; i < cells.length; i++) {
            tap(list, cells[i]);
            next(home, screens[i]);
        }
    }

    @Test
    public void inAppMode0TheHelpCellOpensTheAuditPage() throws Exception {
        // Starts the backend without home() so the config can be changed before start-up reads it.
        Backend.start("seeds/browse.json");
        synchronized (Backend.server()) {
            // A false appMode value is what the test name calls mode 0.
            Backend.server().state().getAsJsonObject("config").getAsJsonObject("appMode").add("value", new JsonPrimitive(false));
        }
        home = toHome("1").get();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "帮助") != null));
        tap(list, "帮助");
        // In this mode the 帮助 cell must open the audit page.
        assertEquals(Backend.server().baseUrl() + "h5/audit.html", next(home, CommonWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void vipStripShowsMemberGoodsAndMoreOpensTheVipList() throws Exception {
        open();
        // The height checks require the strip to be laid out on screen, not only bound.
        assertTrue(settle(() -> shows(list.findViewById(R.id.rv_home_tyg), "智能手环")));
        text(list, "查看更多").performClick();
        MemberGoodsActivity vip = Robolectric.buildActivity(MemberGoodsActivity.class, next(home, MemberGoodsActivity.class)).setup().get();
        View root = vip.getWindow().getDecorView();
        // The VIP list must show member goods only, so "保温杯" must be absent.
        assertTrue(settle(() -> text(root, "智能手环") != null && text(root, "保温杯") == null));
    }

    @Test
    public void limitedStripShowsItsGoodsAndATapOpensTheTrialDetail() throws Exception {
        open();
        View strip = list.findViewById(R.id.rv_limit_goods);
        assertTrue(settle(() -> shows(strip, "蓝牙耳机")));
        tap(strip, "蓝牙耳机");
        // Goods "8" from the limited strip opens the free-tryouts detail.
        assertEquals("8", next(home, GoodsFreeTryoutsDetailsActivity.class).getStringExtra(GOODS_ID));
    }

    /** The strip lists the goods and both take room on the screen. */
    private static boolean shows(View strip, String goods) {
        View name = text(strip, goods);
        // Both heights must exceed 0, so a name or strip that is bound but collapsed fails the
        // check.
        return name != null && name.getHeight() > 0 && strip.getHeight() > 0;
    }
}
