/*
 * Shows, in a WebView, the page whose url comes in the launching intent's extras, with a header
 * showing the page title and a back button. The WebView is built in code and added to a container,
 * then its settings and clients are set. The extras are read last, after everything the first page
 * needs is in place. The extras also carry an optional title, an app name used for downloads, and
 * a package name. With these, a download link either opens an installed app or saves the file
 * through DownloadManager. The kqhb JavaScript bridge is added only when the starting url is on
 * the app's API server, and is dropped once navigation leaves that server.
 */
package com.dalvanix.lhm.ui.web;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.util.CheckUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class CommonWebActivity extends BaseBackActivity {

    private LollipopFixedWebView webView;
    private LinearLayout containerLinearLayout;
    private TextView titleTextView;
    /**
     * Holds the intent extras once initData has run and is null before that; the download listener
     * then falls back to the app's own name when it is null or has no appName key.
     */
    private Bundle bundle;
    /**
     * Package of an app to open instead of downloading; stays null when the extras carry no
     * packageName.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the WebView exists and points the reflected static config callback at this
        // activity's window manager; onDestroy sets it back to null.
        setConfigCallback((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        initView();
    }

    private void initView(){
        containerLinearLayout = findViewById(R.id.iule_ll_container);
        titleTextView = findViewById(R.id.tv_title_commonweb);
        // Built in code rather than inflated, then added to fill the container; onDestroy removes
        // it from that same container before destroying it.
        webView = new LollipopFixedWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        containerLinearLayout.addView(webView,params);
        findViewById(R.id.iv_back_commonweb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps rejected by ClickUtil.notFastClick are ignored; otherwise the button steps
                // back one page, and closes the activity only when there is no page history left.
                if (ClickUtil.notFastClick()) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        initWebSettings();
    }

    private void initWebSettings(){
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are on for the hosted pages;
        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The kqhb bridge hands out the login token, so only a page of the app's own server gets it.
        if (isOwnPage(getIntent().getStringExtra("url"))) {
            // Registered before initData calls loadUrl, because an interface added to a WebView is
            // visible to pages only from the next load onward.
            webView.addJavascriptInterface(new IuleJavaScriptInterface(this),"kqhb");
        }
        initData();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // When a package name came in the extras and that app is installed, every download
                // link opens the app instead and the url is not used.
                if (!TextUtils.isEmpty(packageName) && CheckUtil.isAppInstalled(CommonWebActivity.this, packageName)) {
                    doStartApplicationWithPackageName(packageName);
                } else {
                    // An empty url does nothing at all: no request and no toast.
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // Since Android 10 the folder must be a standard one (Download); lhm/ goes into the file's path.
                            String destinationDir = Environment.DIRECTORY_DOWNLOADS;
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            String name = getString(R.string.app_name);
                            // The appName extra, when present, names both the notification title
                            // and the saved file; otherwise the app's own name is used for both.
                            if (bundle != null && bundle.containsKey("appName")) {
                                request.setTitle(bundle.getString("appName"));
                                name = bundle.getString("appName");
                            } else {
                                request.setTitle(getString(R.string.app_name));
                            }
                            request.setDescription("正在下载...");
                            request.allowScanningByMediaScanner();
                            request.setVisibleInDownloadsUi(true);
                            // Saves to the public Downloads folder under lhm/, adding the current
                            // millis so that repeated downloads don't collide; for example, name
                            // Foo at millis 12345 gives Download/lhm/Foo12345.apk.
                            request.setDestinationInExternalPublicDir(destinationDir, "lhm" + File.separator + name + System.currentTimeMillis() + ".apk");
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                            // This call replaces the visibility set just above, so the
                            // notification shows during the download and stays after it completes.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            downloadManager.enqueue(request);
                            Toast.makeText(CommonWebActivity.this, "正在下载...", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CommonWebActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * One client serves every page; startUrl remembers the url of the page that most recently
     * started, so that a link to that same url can be reloaded explicitly.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        private String startUrl;
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled and never proceeds; on Lollipop and
            // later, mixed content is also set to never allowed for later loads.
            Log.e("领惠猫项目","领惠猫项目onReceivedSslError sslError="+error.toString());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the view leaves the app's own server, the bridge is gone for the rest of its pages.
            if (!isOwnPage(url)) {
                // Removal takes effect from the next page load, and the bridge is never added
                // back, even if the view later returns to the app's server.
                view.removeJavascriptInterface("kqhb");
            }
            // A link to the page that just started is loaded through loadUrl and reported as
            // handled; any other url gets the default result, which lets the WebView load it
            // itself.
            if (startUrl != null && startUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private boolean isOwnPage(String url) {
        Uri own = Uri.parse(getString(R.string.api_base_url));
        Uri page = Uri.parse(String.valueOf(url));
        return own.getScheme().equals(page.getScheme()) && own.getAuthority().equals(page.getAuthority());
    }

    /**
     * Copies each non-empty page title into the header, replacing any title set from the extras.
     */
    private WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)){
                titleTextView.setText(title);
            }
        }
    };

    /**
     * Asks PackageManager for launcher activities in the given package and starts the first one
     * returned, in a new task. If the package has no launcher activity, nothing happens.
     */
    public void doStartApplicationWithPackageName(String packagename) {

        PackageManager packageManager = getPackageManager();

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packagename);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packagename, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * Each missing extra leaves its field or view as it was: no url leaves the WebView blank, and
     * a missing or empty title keeps whatever the header already showed.
     */
    private void initData(){
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                bundle = getIntent().getExtras();
                if (bundle.containsKey("url")) {
                    if (webView != null) {
                        webView.loadUrl(bundle.getString("url"));
                    }
                }
                if (bundle.containsKey("title") && !TextUtils.isEmpty(bundle.getString("title"))) {
                    titleTextView.setText(bundle.getString("title"));
                }

                if (bundle.containsKey("packageName")) {
                    packageName = bundle.getString("packageName");
                }
            }
        }
    }


    /**
     * Walks WebView's private fields mWebViewCore, mBrowserFrame and the static sConfigCallback by
     * reflection, then sets that callback's mWindowManager. If any field is absent or can't be
     * reached, the exception is swallowed and nothing changes; a null callback ends the method
     * early.
     */
    private void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            // get(null) works here because sConfigCallback is a static field.
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed: page history first, then finish. After onDestroy the webView
        // is null, so a back press just finishes. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The view is taken out of the container before destroy, since a WebView is to be detached
        // before it is destroyed; nulling the field afterwards stops this block from running
        // twice.
        if (webView != null && containerLinearLayout != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            containerLinearLayout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
        }
        // Drops the window manager reference that onCreate set through the same reflection.
        setConfigCallback(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // initView expects this layout to contain iule_ll_container, tv_title_commonweb and
        // iv_back_commonweb.
        return R.layout.activity_common_web;
    }
}
