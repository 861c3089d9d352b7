/*
 * Shows a single notice passed in under "data". Its title and time fill text views, the first
 * entry of its comma-separated `imgs` becomes a cover image, and its HTML content is rendered in a
 * web view that is built in code and added to `fl_container`. The content is prefixed with
 * `sHead`, which sets a viewport and caps images and the body at 100% width so wide content fits
 * the screen. The activity is the web view's delegate, but only the SSL callback acts. `onStart`
 * and `onStop` resume and pause the web view. `onDestroy` detaches and destroys it, then clears
 * the field.
 */
package com.sysarel.ztowner.ui.activity

import android.content.MutableContextWrapper
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.MessageEntity
import kotlinx.android.synthetic.main.activity_notice_info.*

class NoticeInfoActivity : BaseActivity(), WebViewDelegate {

    override fun getLayoutResId() = R.layout.activity_notice_info

    // Nullable so that `onDestroy` can release the view and drop the reference.
    private var webView: Html5WebView? = null

    private val sHead = "<html><head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
            "<style>img{max-width:100% !important;height:auto !important;}</style>" +
            "<style>body{max-width:100% !important;}</style>" +
            "</head><body>"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        val notice: MessageEntity? = intent.getParcelableExtra("data")
        tv_title.text = notice?.title
        tv_time.text = notice?.insertTime
        webView = Html5WebView(MutableContextWrapper(this))
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        fl_container.addView(webView, params)
        webView?.setWebViewDelegate(this)
        // For example, "a.jpg,b.jpg" gives "a.jpg". A null or empty `imgs` gives null or "", and
        // the image load is skipped.
        val cover = notice?.imgs?.split(",")?.firstOrNull()
        if (!cover.isNullOrEmpty()) {
            GlideHelper.loadPlainImage(cover, iv_image)
        }
        // The notice content is appended to `sHead`, so it becomes the body of the page.
        webView?.loadDataWithBaseURL(null, sHead + notice!!.content, "text/html", "utf-8", null)
    }

    override fun onReceiveTitle(view: WebView, title: String) {
    }

    override fun onReceiveError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

    }

    override fun onPageFinished(view: WebView, url: String) {

    }

    override fun onPageStarted(view: WebView, url: String) {

    }

    // Cancels the load on any SSL error instead of proceeding.
    override fun onReceiverSSLError(view: WebView, handler: SslErrorHandler?, error: SslError) {
        handler?.cancel()
    }

    override fun onPageLoading(view: WebView, progress: Int) {

    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }

    override fun onHideCustomView() {

    }

    override fun onScroll(dx: Int, dy: Int) {

    }

    override fun onStart() {
        super.onStart()
        // `resumeTimers` and `pauseTimers` act on all web views in the process, not only this one.
        webView?.onResume()
        webView?.resumeTimers()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
        webView?.pauseTimers()
    }

    // Cleanup runs before `super.onDestroy`. The view is removed from its parent before `destroy`,
    // and the delegate is cleared so no callbacks reach the finishing activity.
    override fun onDestroy() {
        if (webView != null) {
            fl_container.removeView(webView)
            webView!!.stopLoading()
            webView!!.clearHistory()
            webView!!.clearCache(true)
            webView!!.settings.javaScriptEnabled = false
            webView!!.setWebViewDelegate(null)
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }
}
