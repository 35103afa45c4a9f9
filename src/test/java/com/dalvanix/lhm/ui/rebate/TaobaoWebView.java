package com.dalvanix.lhm.ui.rebate;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Remembers the last WebView that loaded a page, so a test can play the shop's web pages (its redirects) for it. */
@Implements(WebView.class)
public class TaobaoWebView extends ShadowWebView {
    public static WebView last;
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        last = real;
    }
}
