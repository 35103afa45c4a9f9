/*
 * Drives FreeTaskActivity, the free-trial task list, through its steps against the server started
 * from seeds/free.json. Each test opens the screen for a seeded order, works a step the way a user
 * would, then reads the step's status from the server's stored order. Taobao's presence is set up
 * in the package manager and the clipboard is filled beforehand. The hidden web page is driven by
 * hand through the WebViewClient that PageWebView exposes. The row, step and task helpers locate a
 * step by its title in the list or by its numeric type in the order's tasks array.
 */
package com.dalvanix.lhm.ui.free;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.ConfirmPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.awaitPopup;
import static com.dalvanix.lhm.ui.free.FreeFlow.held;
import static com.dalvanix.lhm.ui.free.FreeFlow.next;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static com.dalvanix.lhm.ui.free.FreeFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With PageWebView as the WebView shadow, PageWebView.last gives the test the page the link step
 * loads, so it can feed that page's client the redirect events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class FreeTaskActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/free.json");
        // The ad config is requested before any screen opens, as at start-up, and before the
        // sign-in.
        ApiRequestUtil.getInstance().getAdConfigRequest();
        FreeFlow.signIn("3");
    }

    @After
    public void tearDown() {
        FreeFlow.end();
    }

    /** As the detail screen opens it after the apply. */
    private static FreeTaskActivity open(String goodsId, String orderId) {
        // ORDER_TYPE is sent as "0" and COUPON_ID as empty, matching the extras the detail screen
        // passes after an apply.
        return FreeFlow.launch(FreeTaskActivity.class, IuleConstant.GOODS_ID, goodsId, IuleConstant.ORDER_TYPE, "0",
                IuleConstant.ORDER_ID, orderId, IuleConstant.COUPON_ID, "");
    }

    /** The list row of the step with that title, scrolled to. */
    private static View row(FreeTaskActivity a, String title) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.rv_rebate_task);
        // The match is the title's own TextView; the loop then climbs to the list's direct child
        // so the step's buttons can be found inside the whole row. The title must be found, or the
        // climb fails.
        View v = FreeFlow.scrollTo(list, 0, 150, () -> withText(list, title));
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The status of an order's step, as the server holds it. */
    private static int step(String orderId, int type) {
        JsonObject t = task(orderId, type);
        // -1 marks an order with no task of that type; the tests treat 1 as done.
        return t == null ? -1 : t.get("status").getAsInt();
    }

    private static JsonObject task(String orderId, int type) {
        // The server object's lock is held while the tasks are walked, so the read does not
        // interleave with other code that locks the same object while it changes the state.
        synchronized (Backend.server()) {
            for (com.google.gson.JsonElement t : FreeFlow.record("orders", orderId).getAsJsonArray("tasks")) {
                // The first task whose type matches is returned, so a repeated type yields only
                // its first entry.
                if (t.getAsJsonObject().get("type").getAsInt() == type) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void theStepsAreDoneAndSubmittedAndTheResultOpens() throws Exception {
        FreeTaskActivity a = open("6", "2005");
        // Open the shop: Taobao is installed; after the "going to Taobao" popup the goods page opens in it.
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Launcher");
        // The app's check for an installed Taobao looks for a launcher activity, so the package
        // gets both an activity and a MAIN/LAUNCHER filter.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(taobao);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(taobao, launcher);
        View link = row(a, "找到商品并复制链接");
        // Its third weight has no keyword: the first keyword is shown.
        assertEquals("水杯", ((TextView) link.findViewById(R.id.tv_key_words)).getText().toString());
        tap(a.findViewById(R.id.frame_tb_free_task));
        assertEquals("com.taobao.taobao", next(a).getComponent().getPackageName());

        // Paste the shared link: a hidden page opens it, and Taobao redirects it to the item's page.
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("tb", "【淘宝】https://m.tb.cn/h.abc123 水杯"));
        // The paste loads the short link in a hidden WebView, which becomes PageWebView.last; the
        // four client calls below play Taobao's side in order: start on the short link, redirect
        // to the item page, start that page, then a further load with an added query.
        tap(link.findViewById(R.id.tv_copy_link));
        String item = "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000006";
        WebView page = PageWebView.last;
        WebViewClient web = shadowOf(page).getWebViewClient();
        web.onPageStarted(page, "https://m.tb.cn/h.abc123", null);
        web.shouldOverrideUrlLoading(page, item);
        web.onPageStarted(page, item, null);
        web.shouldOverrideUrlLoading(page, item + "&spm=b");
        // The label appears only once the redirect chain ends on the item page.
        assertTrue(await(() -> withText(link, "验证通过") != null));

        // Watch the task video to its end.
        tap(row(a, "观看视频").findViewById(R.id.ll_video));
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(await(() -> withText(content, "Ad") != null));
        tap(withText(content, "Ad"));
        // The video step has type 5; the wait covers the ad's close and the status update. Type 1
        // is the link step already passed above.
        assertTrue(await(() -> step("2005", 5) == 1));
        assertEquals(1, step("2005", 1));

        tap(a.findViewById(R.id.tv_sure));
        Intent result = next(a);
        assertEquals(FreeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2005", result.getStringExtra(IuleConstant.ORDER_ID));
        // Submitting leaves the order at status 0 and closes the task screen in favor of
        // FreeResultActivity for the same order id.
        assertEquals("0", held("orders", "2005", "originStatus"));            // under review
        assertTrue(a.isFinishing());
    }

    /** The picked screenshot goes through Qiniu's served SDK, with the server's upload token, to the cloud's stand-in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                                   // the preview decodes the picked image
    public void theScreenshotIsUploadedAndTheStepDone() throws Exception {
        FreeTaskActivity a = open("1", "2006");
        tap(row(a, "上传问大家截图").findViewById(R.id.cv_add_pic));
        // The add-picture tap starts a picker for a result; the test answers it itself with
        // receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Intent image = FreeFlow.pickedImage(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, image);
        // The upload runs through a network SDK, so this wait is given 30000 instead of the
        // default.
        assertTrue(await(() -> step("2006", 12) == 1, 30000));
        // The expected object key is derived from the picked file's byte length.
        String key = FreeFlow.uploadedKey(new File(image.getData().getPath()).length());
        String content = task("2006", 12).get("content").getAsString();
        // The task's content field holds a JSON string, which is parsed again to read its pic URL.
        assertEquals("http://cdn.example/" + key, JsonParser.parseString(content).getAsJsonObject().get("pic").getAsString());
    }

    @Test
    public void submitRulesByServerCode() throws Exception {
        // 10088 (steps not done): only the message, the user stays.
        FreeTaskActivity a = open("6", "2005");
        // Scrolling to the video row without tapping it makes sure the list has loaded and leaves
        // that step undone.
        row(a, "观看视频");
        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(() -> "请先完成全部任务".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        // 10076 (the order has left the task state meanwhile): the caller is told and the screen closes.
        FreeFlow.change("orders", "2005", "originStatus", 51);
        // A one-element array lets the lambda record the call, since a captured local must stay
        // effectively final.
        boolean[] told = {false};
        // callback0 is a static hook, so it is set before the tap that should fire it.
        FreeTaskActivity.callback0 = () -> told[0] = true;
        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(a::isFinishing));
        assertTrue(told[0]);
    }

    @Test
    public void anAppTooOldForTheTasksIsAskedToUpdate() throws Exception {
        // The app reports 2.1.0 in the x-l-v header while the server now requires 2.2.0, so
        // opening the screen raises the update prompt, and confirming it closes the task screen.
        NetWork.get().addExtraMoreHeaders("x-l-v", "2.1.0");                  // as the start-up sets it
        FreeFlow.change("server", null, "minTaskAppVersion", "2.2.0");
        FreeTaskActivity a = open("6", "2005");
        tap(awaitPopup(a, ConfirmPopup.class).findViewById(R.id.tv_login));
        assertTrue(a.isFinishing());
    }
}
