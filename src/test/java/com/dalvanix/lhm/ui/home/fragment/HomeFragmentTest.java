package com.dalvanix.lhm.ui.home.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.me.activity.JoinUsActivity;
import com.dalvanix.lhm.ui.member.MemberActivity;
import com.dalvanix.lhm.ui.member.MemberGoodsActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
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

import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.started;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static com.dalvanix.lhm.ui.home.Browse.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeFragmentTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static View card(View name) {
        return (View) name.getParent().getParent();
    }

    @Test
    public void tabsListTheirGoodsAndATapOpensTheDetailByGoodsType() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "四件套") != null));
        assertNull("not started yet", text(list, "空气炸锅"));
        card(text(list, "四件套")).performClick();
        Intent rebate = started(home);
        assertEquals(GoodsRebateDetailsActivity.class.getName(), rebate.getComponent().getClassName());
        assertEquals("3", rebate.getStringExtra(IuleConstant.GOODS_ID));

        ((View) text(list, "好物预告").getParent()).performClick();
        assertTrue(settle(() -> text(list, "空气炸锅") != null && text(list, "四件套") == null));
        card(text(list, "空气炸锅")).performClick();
        Intent trial = started(home);
        assertEquals(GoodsFreeTryoutsDetailsActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("7", trial.getStringExtra(IuleConstant.GOODS_ID));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingToTheEndAsksTheNextPageAndAnEmptyPageEndsTheList() throws Exception {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.refresh).findViewById(R.id.recyclerView);
        assertTrue(settle(() -> list.getAdapter().getItemCount() > 8));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        int rows = list.getAdapter().getItemCount();
        assertTrue(settle(() -> list.getAdapter().getItemCount() == rows + 1));
        list.scrollToPosition(rows);
        assertTrue(settle(() -> text(list, "- 已经到底了哦 -") != null));
        // a new tab starts from the first page again, without the end row
        list.scrollToPosition(0);
        settle(() -> text(list, "好物疯抢") != null);
        ((View) text(list, "好物疯抢").getParent()).performClick();
        assertTrue(settle(() -> list.getAdapter().getItemCount() == rows - 3)); // 1 crazy goods of 4, no end row
    }

    @Test
    public void aFailedGoodsRequestEmptiesTheListAndShowsTheEmptyRow() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "四件套") != null));
        Backend.stop();
        ((View) text(list, "低价折扣").getParent()).performClick();
        assertTrue(settle(() -> text(list, "四件套") == null && list.findViewById(R.id.iv_empty) != null));
    }

    @Test
    public void bannersLoadFromTheirConfigKeyAndATapRoutesByAdType() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        List<View> pages = new ArrayList<>();
        assertTrue(settle(() -> {
            pages.clear();
            collect(list.findViewById(R.id.mbv_home_banner), pages);
            return pages.size() >= 3;
        }));
        List<String> opened = new ArrayList<>();
        for (View page : pages) {
            page.performClick();
            Intent next = started(home);
            opened.add(next.getComponent().getShortClassName() + " " + next.getStringExtra(IuleConstant.GOODS_ID)
                    + " " + next.getStringExtra("url"));
        }
        String base = Backend.server().baseUrl();
        assertTrue(opened.toString(), opened.contains(".ui.nperson.activity.FreeGoodsDetailsActivity 5 null"));
        assertTrue(opened.toString(), opened.contains(".ui.web.CommonWebActivity null " + base + "h5/help.html"));
        assertTrue(opened.toString(), opened.contains(".ui.invite.InviteFriendsActivity null null"));
        // the me tab's carousel (mineBannerCarousel): a trial goods banner
        List<View> me = new ArrayList<>();
        assertTrue(settle(() -> {
            me.clear();
            collect(home.findViewById(R.id.banner_mz_me), me);
            return me.size() > 0;
        }));
        me.get(0).performClick();
        Intent trial = started(home);
        assertEquals(GoodsFreeTryoutsDetailsActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("1", trial.getStringExtra(IuleConstant.GOODS_ID));
    }

    @Test
    public void theSignInCarouselRoutesRebateBannersToTheDetailAndInviteBannersToTheSystemShare() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "签到") != null));
        ((View) text(list, "签到").getParent()).performClick();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, started(home)).setup().get();
        List<View> pages = new ArrayList<>();
        assertTrue(settle(() -> {
            pages.clear();
            collect(sign.getWindow().getDecorView(), pages);
            return pages.size() >= 2;
        }));
        List<String> opened = new ArrayList<>();
        for (View page : pages) {
            page.performClick();
            Intent next = shadowOf(sign).getNextStartedActivity();
            opened.add(next.getComponent() != null ? next.getComponent().getShortClassName() + " " + next.getStringExtra(IuleConstant.GOODS_ID)
                    : next.getAction() + " " + ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        }
        assertTrue(opened.toString(), opened.contains(".ui.goods.activity.GoodsRebateDetailsActivity 3"));
        assertTrue(opened.toString(), opened.contains(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND));
    }

    private static void collect(View v, List<View> out) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.iv_common_banner && v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void functionGridOpensSignServiceInviteMemberAndHelp() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "帮助") != null));
        Class<?>[] expected = {SignActivity.class, JoinUsActivity.class, InviteFriendsActivity.class, MemberActivity.class,
                CommonWebActivity.class};
        String[] words = {"签到", "客服", "邀请", "会员", "帮助"};
        for (int i = 0; i < words.length; i++) {
            ((View) text(list, words[i]).getParent()).performClick();
            assertEquals(words[i], expected[i].getName(), started(home).getComponent().getClassName());
        }
    }

    @Test
    public void inAppMode0TheHelpCellOpensTheAuditPage() throws Exception {
        Backend.start("seeds/browse.json");
        synchronized (Backend.server()) {
            Backend.server().state().getAsJsonObject("config").getAsJsonObject("appMode").add("value", new JsonPrimitive(false));
        }
        HomeActivity home = toHome().get();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "帮助") != null));
        ((View) text(list, "帮助").getParent()).performClick();
        assertEquals(Backend.server().baseUrl() + "h5/audit.html", started(home).getStringExtra("url"));
    }

    @Test
    public void vipStripListsMemberGoodsAndOpensTheVipList() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> list.findViewById(R.id.rv_home_tyg) != null
                && text(list.findViewById(R.id.rv_home_tyg), "智能手环") != null));
        text(list, "查看更多").performClick();
        Intent more = started(home);
        assertEquals(MemberGoodsActivity.class.getName(), more.getComponent().getClassName());
        MemberGoodsActivity vip = Robolectric.buildActivity(MemberGoodsActivity.class, more).setup().get();
        View root = vip.getWindow().getDecorView();
        assertTrue(settle(() -> text(root, "智能手环") != null && text(root, "保温杯") == null));
    }

    @Test
    public void limitedStripListsItsGoodsAndATapOpensTheTrialDetail() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> list.findViewById(R.id.rv_limit_goods) != null
                && text(list.findViewById(R.id.rv_limit_goods), "蓝牙耳机") != null));
        ((View) text(list.findViewById(R.id.rv_limit_goods), "蓝牙耳机").getParent()).performClick();
        Intent trial = started(home);
        assertEquals(GoodsFreeTryoutsDetailsActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("8", trial.getStringExtra(IuleConstant.GOODS_ID));
    }
}
