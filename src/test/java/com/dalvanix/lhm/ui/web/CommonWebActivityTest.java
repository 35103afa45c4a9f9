package com.dalvanix.lhm.ui.web;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.later;
import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * The page's WebView is taken as the first child of iule_ll_container; its shadow gives the
     * loaded URL, the registered interfaces and the clients.
     */
    private static ShadowWebView web(CommonWebActivity screen) {
        return shadowOf((WebView) ((ViewGroup) screen.findViewById(R.id.iule_ll_container)).getChildAt(0));
    }

    @Test
    public void meRowsOpenTheirPagesWithTheKqhbBridgeAndEnsureClosesWithThanks() throws Exception {
        HomeActivity home = home();
        String base = Backend.server().baseUrl();
        View rows = home.findViewById(R.id.rv_common_me);
        // The Me rows load from the server, so clicks wait until 帮助中心 is listed.
        assertTrue(settle(() -> text(rows, "帮助中心") != null));
        ((View) text(rows, "意见反馈").getParent()).findViewById(R.id.ll_item_order).performClick();
        assertEquals(base + "h5/feedback.html", next(home, CommonWebActivity.class).getStringExtra("url"));
        later();
        home.findViewById(R.id.frame_agreement_me).performClick();
        assertEquals(base + "h5/protocol.html", next(home, CommonWebActivity.class).getStringExtra("url"));
        later();
        ((View) text(rows, "帮助中心").getParent()).findViewById(R.id.ll_item_order).performClick();
        Intent help = next(home, CommonWebActivity.class);

        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, help).setup().get();
        assertEquals(base + "h5/help.html", web(screen).getLastLoadedUrl());
        IuleJavaScriptInterface kqhb = (IuleJavaScriptInterface) web(screen).getJavascriptInterface("kqhb");
        // getUid answers with the stored token, not with a user id.
        assertEquals(SPUtil.get().getToken(), kqhb.getUid());
        assertEquals("2.1.0", kqhb.getVersionInfo());
        assertEquals("ok", kqhb.ensure());
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyPagesOfTheAppsOwnServerGetTheKqhbBridge() throws Exception {
        // A Taobao shop URL is off the app's server, so no kqhb bridge is registered for it.
        Intent shop = new Intent().putExtra("url", "https://shop.m.taobao.com/shop/shop_index.htm?shop_id=1");
        assertNull(web(Robolectric.buildActivity(CommonWebActivity.class, shop).setup().get()).getJavascriptInterface("kqhb"));

        Intent help = new Intent().putExtra("url", "http://127.0.0.1:18360/h5/help.html");
        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, help).setup().get();
        assertNotNull(web(screen).getJavascriptInterface("kqhb"));
        WebView view = (WebView) ((ViewGroup) screen.findViewById(R.id.iule_ll_container)).getChildAt(0);
        // The client's shouldOverrideUrlLoading is called directly, as the WebView would for a
        // followed link; leaving the app's server must remove the bridge from the same WebView.
        web(screen).getWebViewClient().shouldOverrideUrlLoading(view, "https://item.taobao.com/item.htm?id=1");
        assertNull(web(screen).getJavascriptInterface("kqhb"));
    }

    @Test
    public void anApkLinkDownloadsUnlessTheNamedAppIsInstalledThenThatAppOpens() throws Exception {
        String apk = "http://127.0.0.1:18360/download/game.apk";
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18360/h5/help.html").putExtra("packageName", "com.example.game");
        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // The DownloadListener is called directly with an APK mime type, empty user agent and
        // content disposition, and a length of 1.
        web(screen).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The first DownloadManager request must carry the link's URL.
        assertEquals(apk, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN/LAUNCHER filter makes com.example.game installed and launchable
        // for the shadow package manager.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(game, launcher);
        web(screen).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        // The count stays 1: the second link opened the installed app and queued no download.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(game, shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
