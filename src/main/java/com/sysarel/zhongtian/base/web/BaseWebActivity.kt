package com.sysarel.zhongtian.base.web

import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.zhongtian.widget.html.WebViewPools

/**
 * Screen around an Html5WebView taken from WebViewPools and placed in getWebContainer(); a page's
 * full-screen view (e.g. video) covers the window until it is hidden.
 */
abstract class BaseWebActivity : BaseActivity(), WebViewDelegate {
    protected var html5WebView: Html5WebView? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    abstract fun getWebContainer(): ViewGroup

    /** true: the web view goes back to the pool on destroy; false: it is destroyed. */
    open fun isRecycleWebViewPools() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        html5WebView = WebViewPools.getInstance().acquireWebView(this).also {
            it.setWebViewDelegate(this)
            getWebContainer().addView(
                it,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    /** Steps back in the page history, or closes the screen when there is none. */
    fun handleWebBack() {
        if (html5WebView?.canGoBack() == true) html5WebView?.goBack() else finish()
    }

    override fun onBackPressed() {
        if (customView != null) onHideCustomView() else handleWebBack()
    }

    override fun onDestroy() {
        html5WebView?.let {
            getWebContainer().removeView(it)
            it.setWebViewDelegate(null)
            it.stopLoading()
            if (isRecycleWebViewPools()) {
                it.clearHistory()
                WebViewPools.getInstance().recycle(it)
            } else {
                it.destroy()
            }
        }
        html5WebView = null
        super.onDestroy()
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        customView = view
        customViewCallback = callback
        (window.decorView as ViewGroup).addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onHideCustomView() {
        customView?.let { (window.decorView as ViewGroup).removeView(it) }
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null
    }

    override fun onReceiveTitle(view: WebView, title: String) {
    }

    override fun onPageStarted(view: WebView?, url: String?) {
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }

    override fun onPageLoading(view: WebView?, progress: Int) {
    }

    override fun onReceiveError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onReceiverSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
    }

    override fun onScroll(dx: Int, dy: Int) {
    }
}
