/*
 * Pulls the first web URL out of pasted text, loads it in a WebView supplied by the caller, and
 * reports the outcome through OnCheckListener. startCheck follows the page's redirects and reports
 * an item id read from an intermediate page URL. startCheckShop injects script after each page
 * load so the page HTML comes back through a JavaScript bridge, then reports the first configured
 * shop link found in it. Either start also arms a ten-second timer that reports onNetFail and
 * records a statistics event unless destroy cancels it first. setShibboleth and the listener must
 * be set before a start call, because both starts read https and the listener.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.ui.web.LollipopFixedWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class CheckShibboleth {
    /**
     * Extracted URL that both start methods load; it is null when the pasted text held none, which
     * sends them down the failure path.
     */
    private String https;
    private String goodsLink;//商品链接
    /**
     * Only the value "2" is tested, in dataStatisticsRequest, where it suppresses all statistics
     * reporting.
     */
    private String checkType;//检测状态 1 检测商品链接有效性  2 检测商品所属店铺
    private String checkLink;//上传的链接
    private LollipopFixedWebView mWebView;
    private OnCheckListener mOnCheckListener;
    private CountDownTimer mCountDownTimer;
    /**
     * Either client sets this whenever it intercepts a navigation, and nothing here resets it. On
     * timeout it separates a page that loaded but gave no result from one that never got anywhere.
     */
    private boolean canLoadUrl = false;//能正常解析跳转
    /**
     * Links searched for in the page HTML during startCheckShop; a null or empty list makes the
     * first finished page report an empty success.
     */
    private List<String> shopLinkList;
    private Context mContext;

    /**
     * Sets the URL to load directly, skipping the extraction that setShibboleth performs.
     */
    public void setHttps(String https) {
        this.https = https;
    }

    /**
     * 设置比对链接
     *
     * @param shibboleth
     */
    public void setShibboleth(String shibboleth, Context context) {
        this.mContext = context;
        // The extracted URL is what gets loaded, while checkLink keeps the raw text for the
        // statistics report.
        this.https = analysisShibboleth(shibboleth);
        this.checkLink = shibboleth;
    }

    /**
     * 设置商品链接
     *
     * @param goodsLink
     */
    public void setGoodsLink(String goodsLink, String type) {
        this.goodsLink = goodsLink;
        checkType = type;
    }

    /**
     * Returns the first substring matched by the platform's web-URL pattern, or null for empty
     * text or no match; text around the link is dropped.
     */
    private String analysisShibboleth(String shibboleth) {
        if (TextUtils.isEmpty(shibboleth))
            return null;
        Matcher matcher = Patterns.WEB_URL.matcher(shibboleth);
        if (matcher.find()) {
            System.out.println(matcher.group());
            return matcher.group();
        }
        return null;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.mOnCheckListener = onCheckListener;
    }

    //-------------------------检测链接开头------------------------------------------------------------------

    private WebViewClient webViewClient = new WebViewClient() {
        // URL of the most recently started page, compared against the initial URL and the redirect
        // target in shouldOverrideUrlLoading.
        private String startUrl;

        // Cancelling the handler aborts the load that hit the certificate error; the mixed-content
        // setting only affects later loads in this view.
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } //允许https加载http内容
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            this.startUrl = url;
        }

        // Returning true means the WebView does not follow url by itself. Once the current page is
        // no longer the initial URL, its address is tried for an item id: a hit is reported and
        // the view torn down, a miss loads url manually. Example: initial link A starts (startUrl
        // = A = https) and redirects to B, so the default handling loads B; B starts, startUrl =
        // B, and when B redirects onward the id is read from B.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            canLoadUrl = true;
            if (startUrl != null && !startUrl.equals(https)) {
                String code = parserCodeByUrl(view, startUrl);
                if (!TextUtils.isEmpty(code)) {
                    if (mOnCheckListener != null) {
                        mOnCheckListener.onSucceed(code);
                    }
                    // destroy also cancels the timer, so no timeout follows a reported id.
                    destroy(mWebView);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            // A redirect back to the page that just started is loaded manually; with no WebView
            // stored the method returns true and the navigation is dropped.
            if (startUrl != null && startUrl.equals(url)) {
                view.loadUrl(url);
            } else {
                if (mWebView != null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }
    };

    //-------------------------检测链接结束------------------------------------------------------------------

    //-------------------------检测商品是否在认证店铺数据开头------------------------------------------------------------------
    private WebViewClient mWebViewClient = new WebViewClient() {
        // Same certificate handling as the redirect-check client above.
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } //允许https加载http内容
            sslErrorHandler.cancel();
        }

        // Runs after every finished page, redirects included, so getSource can be called several
        // times per check. The script wraps the html element's inner markup in head tags and hands
        // it to the bridge registered as java_obj.
        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(view, url);
        }

        // Every navigation is loaded in this same view, so the final page's HTML reaches the
        // bridge.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            canLoadUrl = true;
            view.loadUrl(url);   //在当前的 webView 中跳转到新的 url
            return true;
        }


    };
    /**
     * Bridge object exposed to page script in startCheckShop; only methods marked with
     * JavascriptInterface are callable from the page.
     */
    final class InJavaScriptLocalObj {
        /**
         * The WebView calls this on a background thread, so the work is posted to the main looper
         * before it touches the listener or destroys the view. Each reporting path clears
         * mOnCheckListener, so once one result is sent the null check at the top turns later page
         * loads into no-ops.
         */
        @JavascriptInterface
        public void getSource(final String html) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
            if (mOnCheckListener == null)
                return;
            // With no shop links to look for, the check succeeds with an empty link on the first
            // finished page.
            if (shopLinkList == null) {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onSucceed("");
                    mOnCheckListener = null;
                }
                destroy(mWebView);
                return;
            }
            if (shopLinkList.size() == 0) {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onSucceed("");
                    mOnCheckListener = null;
                }
                destroy(mWebView);
                return;
            }
            // Entries are tested in list order as plain substrings of the HTML, and the first one
            // contained is reported. With no match nothing is reported and the timer decides the
            // outcome.
            if (!TextUtils.isEmpty(html)) {
                for (String str : shopLinkList) {
                    if (html.contains(str)) {
                        if (mOnCheckListener != null) {
                            mOnCheckListener.onSucceed(str);
                            mOnCheckListener = null;
                        }
                        destroy(mWebView);
                        return;
                    }
                }
            }
                }
            });
        }
    }
    //-------------------------检测商品是否在认证店铺数据结束------------------------------------------------------------------

    /**
     * 开始检测 一秒后回调
     *
     * @param webView
     */
    public void startCheck(LollipopFixedWebView webView) {
        // With no URL extracted, the failure is recorded at once, but the toast and onFall come a
        // second later. The Handler binds to the calling thread's looper, so this must be called
        // from a thread that has one.
        if (TextUtils.isEmpty(https)) {
            dataStatisticsRequest("商品链接错误", null);
            if (mOnCheckListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(mContext, "请复制正确的商品链接").show();
                        mOnCheckListener.onFall();
                    }

                }, 1000);
            }
            return;
        }
        // Stored so that destroy, reached from a result or from the timeout, can tear this view
        // down.
        this.mWebView = webView;
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(https);
        // The timer starts after the load request, and only destroy cancels it.
        startCountDown();
    }

    /**
     * The shop list is stored before the URL check, so it is kept even when the method fails
     * early.
     */
    public void startCheckShop(LollipopFixedWebView webView, List<String> shopLinkList) {
        this.shopLinkList = shopLinkList;
        if (TextUtils.isEmpty(https)) {
            dataStatisticsRequest("商品链接错误", null);
            if (mOnCheckListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(mContext, "请复制正确的商品链接").show();
                        mOnCheckListener.onFall();
                    }

                }, 1000);
            }
            return;
        }
        this.mWebView = webView;
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The name must match the window.java_obj reference in the script injected by
        // onPageFinished.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        webView.setWebViewClient(mWebViewClient);
        webView.loadUrl(https);
        startCountDown();
    }

    /**
     * onFinish fires once after 10,000 ms, and the 1,000 ms tick does nothing. onNetFail runs
     * whatever the cause; canLoadUrl only picks the toast and the statistic, with any intercepted
     * navigation counted as a wrong link and none as a network timeout.
     */
    private void startCountDown() {
        //总长 倒计时10秒
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            //第一个参数 总时长 第二个参数 隔多久更新一次
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (mOnCheckListener != null) {
                    mOnCheckListener.onNetFail();
                }
                if (canLoadUrl) {
                    ToastUtil.makeText(mContext, "请复制正确的商品链接").show();
                    dataStatisticsRequest("商品链接错误", null);
                } else {
                    ToastUtil.makeText(mContext, "链接错误，请检查网络或更换商品链接").show();
                    dataStatisticsRequest("网络超时", null);
                }
                destroy(mWebView);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Sends a check_link_error event with goodsLink, the raw pasted text, the result and loginUrl
     * in content1 to content4, each set only when non-empty. Every call here passes null for
     * loginUrl, so content4 stays unset. Nothing is sent for check type "2" or before a context is
     * set.
     */
    private void dataStatisticsRequest(String result, String loginUrl) {
        if ("2".equals(checkType)) {
            return;
        }
        if (mContext == null) {
            return;
        }
        DataStatisticsRequest request = new DataStatisticsRequest(mContext);
        request.eventId = "check_link_error";
        if (!TextUtils.isEmpty(goodsLink)) {
            request.content1 = goodsLink;
        }
        if (!TextUtils.isEmpty(checkLink)) {
            request.content2 = checkLink;
        }
        if (!TextUtils.isEmpty(result)) {
            request.content3 = result;
        }
        if (!TextUtils.isEmpty(loginUrl)) {
            request.content4 = loginUrl;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(request);
    }

    private void cancelCountDown() {
        // Nulling the reference makes repeat calls, such as destroy after a result, harmless.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * 获取淘宝的商品id
     *
     * @param webView
     * @param url
     * @return
     */
    private String parserCodeByUrl(WebView webView, String url) {
        // Returns "" when the URL matches neither item-page prefix, and null when it matches but
        // has no id parameter; the caller treats both as a miss through isEmpty. Example: a
        // matching URL with query "id=123&spm=x" gives the map {id=123, spm=x} and the code "123".
        String code = "";
        try {
            // contains is used rather than startsWith, so the prefix may sit anywhere in the
            // string.
            if (url.contains("https://h5.m.taobao.com/awp/core/detail.htm") || url.contains("https://detail.m.tmall.com/item.htm")) {
                URL urlObj = new URL(url);
                Map<String, String> paramMap = queryString2Params(urlObj.getQuery());
                code = paramMap.get("id");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取拼多多的商品id
     *
     * @param urlStr
     * @param result
     */
    public void parserCodeByPddUrl(String urlStr, Callback1<String> result) {
        // The callback runs synchronously, once per call when non-null. It gets "" when no URL is
        // found, the scheme is not http, or the URL cannot be parsed; otherwise it gets the
        // goods_id value, which is null when the query lacks it.
        String tempUrl = analysisShibboleth(urlStr);
        if (TextUtils.isEmpty(tempUrl)) {
            if (result != null) {
                result.execute("");
            }
            return;
        }
        String code = "";
        try {
            if (tempUrl.startsWith("http") || tempUrl.startsWith("https")) {
                URL url = new URL(tempUrl);
                Map<String, String> paramMap = queryString2Params(url.getQuery());
                code = paramMap.get("goods_id");
                if (result != null) {
                    result.execute(code);
                }
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (result != null) {
            result.execute("");
        }
    }

    /**
     * Splits on & and then on =, without URL-decoding. A piece with no = maps to "", a piece with
     * a blank key is skipped, a later duplicate key overwrites an earlier one, and anything after
     * a second = is lost. Example: "goods_id=42&x=&=5" gives {goods_id=42, x=}.
     */
    private Map<String, String> queryString2Params(String queryStr) {
        Map<String, String> paramMap = new HashMap<>();
        if (queryStr == null) {
            return paramMap;
        }
        String[] paramArr = queryStr.split("&");
        for (String params : paramArr) {
            String[] arr = params.split("=");
            if (arr.length > 0) {
                if (arr[0].trim().isEmpty()) {
                    continue;
                }
                paramMap.put(arr[0], arr.length > 1 ? arr[1] : "");
            }
        }
        return paramMap;
    }

    /**
     * onSucceed carries an item id in startCheck mode, or a matched shop link in startCheckShop
     * mode ("" when no links were given). onFall means no URL could be extracted, and onNetFail
     * means the ten-second timer expired first.
     */
    public interface OnCheckListener {
        void onSucceed(String link);

        void onFall();

        void onNetFail();
    }

    /**
     * The timer is cancelled first so its onFinish cannot run against a destroyed view; loading
     * blank data and clearing history empty the view before it is destroyed.
     */
    private void destroy(WebView webView) {
        cancelCountDown();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清空历史记录
            webView.clearHistory();
            webView.destroy();
        }
    }
}
