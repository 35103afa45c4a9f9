package com.dalvanix.lhm.testing;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Taobao's web pages for the app's hidden link checker: remembers the last WebView that loaded a page
 * (use with @Config(shadows = TaobaoWebView.class)) and lets a test answer its load with Taobao's redirect.
 */
@Implements(WebView.class)
public class TaobaoWebView extends ShadowWebView {
    private static WebView last;
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        last = real;
    }

    /** The shared short link the app loaded redirects to the item page, as Taobao's server does. */
    public static void redirect(String shortLink, String itemPage) {
        WebView web = last;
        assertEquals(shortLink, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, shortLink, null);
        client.shouldOverrideUrlLoading(web, itemPage);
        client.onPageStarted(web, itemPage, null);
        client.shouldOverrideUrlLoading(web, itemPage + "&spm=a1");
    }
}
