/*
 * Each method receives one forward from Html5WebView with the arguments passed through, except
 * onScroll, which gets the change in scroll position. Implementations must supply all nine.
 */
package com.sysarel.zhongtian.widget.html;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Receives the page and scroll events of an Html5WebView.
 */
public interface WebViewDelegate {
    void onReceiveTitle(WebView view, String title);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageLoading(WebView view, int progress);

    void onReceiveError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * The default handling is skipped when a delegate exists, so the implementation must proceed
     * or cancel the handler.
     */
    void onReceiverSSLError(WebView view, SslErrorHandler handler, SslError error);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onScroll(int dx, int dy);
}
