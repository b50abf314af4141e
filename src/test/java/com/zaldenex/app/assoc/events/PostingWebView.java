/*
 * Robolectric shadow for WebView that overrides postUrl to keep the URL and body an activity
 * posts, for tests to read through of().
 */
package com.zaldenex.app.assoc.events;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, which also keeps what the app posts with postUrl. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

    String postedTo;
    byte[] posted;

    /**
     * Nothing is loaded; each call overwrites the previous URL and body.
     */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedTo = url;
        posted = postData;
    }

    static PostingWebView of(View webView) {
        return Shadow.extract(webView);
    }
}
