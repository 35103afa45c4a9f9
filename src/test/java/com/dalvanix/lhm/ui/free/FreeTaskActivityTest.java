package com.dalvanix.lhm.ui.free;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.ConfirmPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.popup;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static com.dalvanix.lhm.ui.free.FreeFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class FreeTaskActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/free.json");
        ApiRequestUtil.getInstance().getAdConfigRequest();
        signIn("3");
    }

    @After
    public void tearDown() {
        com.dalvanix.lhm.util.SPUtil.get().clearUserInfo();   // the stored token would outlive the test
        Backend.stop();
    }

    /** As the detail screen opens it after the apply. */
    private static FreeTaskActivity open(String goodsId, String orderId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeTaskActivity.class)
                .putExtra(IuleConstant.GOODS_ID, goodsId).putExtra(IuleConstant.ORDER_TYPE, "0")
                .putExtra(IuleConstant.ORDER_ID, orderId).putExtra(IuleConstant.COUPON_ID, "");
        return Robolectric.buildActivity(FreeTaskActivity.class, intent).setup().get();
    }

    private static View row(FreeTaskActivity a, String title) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.rv_rebate_task);
        assertTrue(title, await(() -> {
            if (withText(list, title) == null && list.getAdapter() != null) {
                list.scrollBy(0, 150);      // the user scrolls down to the step
            }
            return withText(list, title) != null;
        }));
        View v = withText(list, title);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static int status(String orderId, int type) {
        synchronized (Backend.server()) {
            return step(orderId, type).get("status").getAsInt();
        }
    }

    private static JsonObject step(String orderId, int type) {
        for (JsonElement o : Backend.server().state().getAsJsonArray("orders")) {
            if (orderId.equals(o.getAsJsonObject().get("orderId").getAsString())) {
                for (JsonElement t : o.getAsJsonObject().getAsJsonArray("tasks")) {
                    if (t.getAsJsonObject().get("type").getAsInt() == type) {
                        return t.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void theStepsAreDoneAndSubmittedAndTheResultOpens() throws Exception {
        FreeTaskActivity a = open("6", "2006");
        // Open the shop: Taobao is installed; after the "going to Taobao" popup the goods page opens in it.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.taobao.taobao", "com.taobao.Launcher"));
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.taobao.taobao", "com.taobao.Launcher"),
                launcherFilter());
        View link = row(a, "找到商品并复制链接");
        tap(a.findViewById(R.id.frame_tb_free_task));
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals("com.taobao.taobao", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        // Paste the shared link: it is opened in a hidden page, which Taobao redirects to the item's page.
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("tb", "【淘宝】https://m.tb.cn/h.abc123 水杯"));
        tap(link.findViewById(R.id.tv_copy_link));
        WebView page = PageWebView.last;
        WebViewClient web = shadowOf(page).getWebViewClient();
        web.onPageStarted(page, "https://m.tb.cn/h.abc123", null);
        web.shouldOverrideUrlLoading(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000006&spm=a");
        web.onPageStarted(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000006&spm=a", null);
        web.shouldOverrideUrlLoading(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000006&spm=b");
        assertTrue(await(() -> withText(link, "验证通过") != null));

        // Watch the task video to its end.
        tap(row(a, "观看视频").findViewById(R.id.ll_video));
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue("" + ShadowToast.getTextOfLatestToast(), await(() -> withText(content, "Ad") != null));
        tap(withText(content, "Ad"));
        assertTrue(await(() -> status("2006", 5) == 1));
        assertEquals(1, status("2006", 1));

        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2006", result.getStringExtra(IuleConstant.ORDER_ID));
        assertTrue(a.isFinishing());
    }

    /**
     * The picked screenshot goes to Qiniu's served SDK with the server's upload token. That SDK cannot reach its cloud
     * here (it first resolves its ~30 upload hosts, each lookup failing, for minutes), so this stops where the app
     * hands over to the gallery; see the report.
     */
    @Test
    public void theScreenshotStepOpensTheGallery() throws Exception {
        FreeTaskActivity a = open("1", "2007");
        tap(row(a, "上传问大家截图").findViewById(R.id.cv_add_pic));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void submitRulesByServerCode() throws Exception {
        // 10088 (steps not done): only the message, the user stays.
        FreeTaskActivity a = open("6", "2006");
        row(a, "观看视频");
        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(() -> "请先完成全部任务".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        // 10076 (the order has left the task state meanwhile): the caller is told and the screen closes.
        synchronized (Backend.server()) {
            for (JsonElement o : Backend.server().state().getAsJsonArray("orders")) {
                if ("2006".equals(o.getAsJsonObject().get("orderId").getAsString())) {
                    o.getAsJsonObject().addProperty("originStatus", 51);
                }
            }
        }
        boolean[] told = {false};
        FreeTaskActivity.callback0 = () -> told[0] = true;
        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(a::isFinishing));
        assertTrue(told[0]);
    }

    @Test
    public void anAppTooOldForTheTasksIsAskedToUpdate() throws Exception {
        NetWork.get().addExtraMoreHeaders("x-l-v", "2.1.0");   // as the start-up sets it
        synchronized (Backend.server()) {
            Backend.server().state().getAsJsonObject("server").addProperty("minTaskAppVersion", "2.2.0");
        }
        FreeTaskActivity a = open("6", "2006");
        assertTrue(await(() -> popup(a, ConfirmPopup.class) != null));
        ConfirmPopup p = popup(a, ConfirmPopup.class);
        tap(p.findViewById(R.id.tv_login));
        assertTrue(a.isFinishing());
    }

    private static IntentFilter launcherFilter() {
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        return f;
    }
}
