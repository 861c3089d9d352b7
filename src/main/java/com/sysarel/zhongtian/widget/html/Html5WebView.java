/*
 * The only constructor sets up the settings and installs its own WebViewClient and
 * WebChromeClient. These forward each callback to the delegate most recently passed to
 * setWebViewDelegate. Every forward checks for null, so events are dropped while no delegate is
 * set. The exception is the SSL error, which then falls back to the default handling. A later call
 * to setWebViewClient or setWebChromeClient would replace these clients and end the forwarding.
 */
package com.sysarel.zhongtian.widget.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up for HTML5 pages that reports its page and scroll events to a WebViewDelegate.
 */
public class Html5WebView extends WebView {

    private WebViewDelegate mDelegate;

    /**
     * Only this single-argument constructor exists, so the view cannot be inflated from an XML
     * layout, which needs a (Context, AttributeSet) constructor.
     */
    public Html5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The wide viewport with overview mode lays the page out at its declared width and zooms
        // out until it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mDelegate != null) mDelegate.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mDelegate != null) mDelegate.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mDelegate != null) mDelegate.onReceiveError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Without a delegate the default (cancel) applies.
                if (mDelegate != null) {
                    // On this path the default handling is skipped, so the delegate must call
                    // proceed or cancel on the handler itself.
                    mDelegate.onReceiverSSLError(view, handler, error);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mDelegate != null) mDelegate.onReceiveTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed unchanged as the delegate's
                // progress.
                if (mDelegate != null) mDelegate.onPageLoading(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The custom view and its callback go to the delegate, which decides how to show
                // them.
                if (mDelegate != null) mDelegate.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                if (mDelegate != null) mDelegate.onHideCustomView();
            }
        });
    }

    public void setWebViewDelegate(WebViewDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The delegate receives changes, not positions: scrolling from top 100 to 160 reports dx =
        // 0 and dy = 60.
        if (mDelegate != null) mDelegate.onScroll(l - oldl, t - oldt);
    }
}
