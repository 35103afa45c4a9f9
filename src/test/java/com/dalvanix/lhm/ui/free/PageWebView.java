package com.dalvanix.lhm.ui.free;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView loads no page; this keeps the last WebView given a URL, so a test can play the web's part. */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    public static WebView last;
    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        last = real;
        super.loadUrl(url);
    }
}
