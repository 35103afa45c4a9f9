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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.later;
import static com.dalvanix.lhm.ui.home.Browse.resetClickGuard;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.started;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static WebView web(CommonWebActivity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.iule_ll_container)).getChildAt(0);
    }

    @Test
    public void meRowsOpenTheirPagesWithTheKqhbBridgeAndEnsureClosesWithThanks() throws Exception {
        HomeActivity home = home();
        String base = Backend.server().baseUrl();
        View rows = home.findViewById(R.id.rv_common_me);
        assertTrue(settle(() -> text(rows, "帮助中心") != null));
        Intent page = null;
        String[][] cases = {{"意见反馈", "h5/help.html"}, {"帮助中心", "h5/help.html"}};
        for (String[] c : cases) {
            later();
            ((View) text(rows, c[0]).getParent()).findViewById(R.id.ll_item_order).performClick();
            page = started(home);
            assertEquals(c[0], CommonWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(c[0], base + c[1], page.getStringExtra("url"));
        }
        later();
        home.findViewById(R.id.frame_agreement_me).performClick();
        assertEquals(base + "h5/protocol.html", started(home).getStringExtra("url"));

        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        ShadowWebView shadow = shadowOf(web(screen));
        assertEquals(base + "h5/help.html", shadow.getLastLoadedUrl());
        IuleJavaScriptInterface kqhb = (IuleJavaScriptInterface) shadow.getJavascriptInterface("kqhb");
        assertEquals(SPUtil.get().getToken(), kqhb.getUid());
        assertEquals("2.1.0", kqhb.getVersionInfo());
        assertEquals("ok", kqhb.ensure());
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anApkLinkDownloadsUnlessTheNamedAppIsInstalledThenThatAppOpens() throws Exception {
        resetClickGuard();
        String apk = "http://127.0.0.1:18360/download/game.apk";
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18360/h5/help.html")
                .putExtra("packageName", "com.example.game").putExtra("appName", "游戏");
        CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        shadowOf(web(screen)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf(web(screen)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(launcher, started(screen).getComponent());
    }
}
