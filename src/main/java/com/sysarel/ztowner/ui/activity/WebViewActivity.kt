/*
 * Hosts a web view whose content comes from the intent, in priority order: a `url`, then inline
 * `content`, and otherwise HTML fetched by `key` through ZTViewModel. Inline and fetched bodies
 * both go through `buildHtmlData`, which wraps them in a full page with a mobile viewport and
 * image scaling. The toolbar follows the web view: it hides while a full-screen custom view is
 * shown and takes the title reported by the loaded page.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.base.web.BaseWebActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R

import kotlinx.android.synthetic.main.activity_web.*

class WebViewActivity : BaseWebActivity() {

    override fun getLayoutResId() = R.layout.activity_web

    override fun getWebContainer(): ViewGroup {
        return findViewById(R.id.layout_web_container)
    }

    private val ztViewModel by lazy {
        ViewModelProviders.of(this).get(ZTViewModel::class.java)
    }

    //是否回收webview
    override fun isRecycleWebViewPools() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            // Back is delegated to the base class, which decides between going back in the web
            // history and leaving.
            handleWebBack()
        }
        val title = intent.getStringExtra("title")
        // This is the initial title only; `onReceiveTitle` replaces it once a page reports its own
        // title.
        simpleToolbar.setText(title)
        val url = intent.getStringExtra("url")
        val content = intent.getStringExtra("content")
        if (!TextUtils.isEmpty(url)) {
            html5WebView?.loadUrl(url)
        } else if(!TextUtils.isEmpty(content)) {
            // With a null base URL, relative links and resources in the inline content have no
            // origin to resolve against.
            html5WebView?.loadDataWithBaseURL(null, buildHtmlData(title ?: "", content ?: ""), "text/html", "utf-8", null)
        } else {
            // This spinner is cleared by the observer below, whatever status the fetch ends with.
            showLoading()
            ztViewModel.obtainHtml(intent.getStringExtra("key") ?: "", 1)
        }
        ztViewModel.htmlModel.observe(
            this, Observer {
                dismissLoading()
                when (it.status) {
                    Constants.RESPONSE_OK -> {
                        val html = it.data
                        if (!TextUtils.isEmpty(html)) {
                            // Plain newlines would collapse in HTML, so they become line breaks.
                            // An empty response leaves the view untouched.
                            html5WebView?.loadDataWithBaseURL(null, buildHtmlData(title ?: "", html?.replace("\n", "<br/>") ?: ""), "text/html", "utf-8", null)
                        }
                    }
                }
            }
        )
    }


    private fun buildHtmlData(title: String, bodyHTML: String): String {
        // The viewport matches the device width and disables zoom; images are capped at the screen
        // width while keeping their aspect ratio.
        val head =
            "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style> <title>$title</title> </head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        simpleToolbar.visibility = View.VISIBLE
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        super.onShowCustomView(view, callback)
        // Hiding the toolbar gives full-screen video the whole window; `onHideCustomView` restores
        // it.
        simpleToolbar.visibility = View.GONE
    }

    override fun onReceiveTitle(view: WebView, title: String) {
        super.onReceiveTitle(view, title)
        simpleToolbar.setText(title)
    }
}
