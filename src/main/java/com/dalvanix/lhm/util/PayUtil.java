package com.dalvanix.lhm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalvanix.lhm.base.Callback1;

/**
 * Runs an H5 payment order in an off-screen WebView. The order content is a pay page URL, a pay
 * app link (alipays://, weixin://) or the HTML form that leads to one; when the page asks for the
 * pay app, that app is opened and the result reports true. A missing pay app, empty content or a
 * page that fails to load reports false. The result is reported once.
 */
public class PayUtil {
    private WebView mWebView;
    private Activity mActivity;
    private Callback1<Boolean> mResult;
    private boolean reported = false;

    public PayUtil(WebView webView, Activity activity, Callback1<Boolean> result) {
        this.mWebView = webView;
        this.mActivity = activity;
        this.mResult = result;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                openPayApp(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    report(false);
                }
            }
        });
    }

    public void startPay(String content) {
        if (TextUtils.isEmpty(content)) {
            report(false);
            return;
        }
        String trimmed = content.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            mWebView.loadUrl(trimmed);
        } else if (trimmed.matches("[a-zA-Z][a-zA-Z0-9+.-]*://\\S*")) {
            openPayApp(trimmed);
        } else {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    private void openPayApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
            report(true);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, url.startsWith("weixin") ? "请先安装微信" : "请先安装支付宝", Toast.LENGTH_SHORT).show();
            report(false);
        }
    }

    private void report(boolean success) {
        if (reported) {
            return;
        }
        reported = true;
        mWebView.stopLoading();
        if (mResult != null) {
            mResult.execute(success);
        }
    }
}
