/*
 * Shows one news item. The id and type come from the launching intent, DiscoverViewModel is asked
 * to mark the item read and fetch its details, and the observed result fills a banner pager, two
 * author headers and an Html5WebView built in code. The share button opens ShareDialog only after
 * details have arrived, and passes choice 0 or 1 to ShareHelper. A local broadcast for a finished
 * share lowers the stored user's share count, saves it, and reports success to the view model
 * while the count stays at zero or above. The WebView pauses in onStop, resumes in onStart, and is
 * torn down with the receiver in onDestroy.
 */
package com.sysarel.ztowner.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.sysarel.zhongtian.adapter.BannerAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.zhongtian.widget.indicator.BannerComponent
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.entity.NewsDetailsEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.helper.ShareHelper
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel

import java.util.ArrayList

class NewsInfoActivity : BaseActivity(), WebViewDelegate {
    /**
     * Read on first use in onCreate. The extra is assigned to a non-null String, so a missing
     * extra fails at that first read.
     */
    private val newsId: String by lazy { intent.getStringExtra("newsId") }
    /**
     * Falls back to 0 when the intent carries no newsType.
     */
    private val newsType: Int by lazy { intent.getIntExtra("newsType", 0) }

    /**
     * Created lazily on first use, which is either readNews in onCreate or the share receiver, so
     * the provider is only reached once the activity exists.
     */
    private val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProviders.of(this).get(
            DiscoverViewModel::class.java
        )
    }
    /**
     * Assigned in onCreate before it is registered. onDestroy unregisters it, so onCreate must
     * have reached that assignment.
     */
    private lateinit var receiver: BroadcastReceiver
    private var bannerComponent: BannerComponent? = null
    private var webView: Html5WebView? = null
    /**
     * The adapter holds this same list. The observer clears and refills it, then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private val mBannerList: MutableList<String> = ArrayList()
    private val bannerAdapter: BannerAdapter<String> = object : BannerAdapter<String>(mBannerList) {
        // The not-null assertion throws if the adapter ever passes a null ImageView.
        override fun setViewData(imageView: ImageView?, bannerAd: String?) {
            // 展示图片
            GlideHelper.loadImage(bannerAd, imageView!!)
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_news_info
    }

    /**
     * Stays null until the first OK response. Until then the share click does nothing.
     */
    internal var newsDetailsEntity: NewsDetailsEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            newsDetailsEntity?.let { entity ->
                val share = ShareDialog.newInstance()
                share.setCallback {
                    // Counts as 0 when there is no user, so the check below stops the share.
                    var shareCount = this@NewsInfoActivity.getOwnerUser()?.shareCount ?: 0
                    val user = this@NewsInfoActivity.getOwnerUser()
                    user?.shareCount = shareCount - 1
                    // A count of 0 or below shows a toast and returns before any share. For
                    // example, a count of 3 goes on to the dialog choice.
                    if(shareCount  <= 0){
                        Toast.makeText(this,  "没有分享次数了，明天再来哦~", Toast.LENGTH_SHORT).show()
                        return@setCallback
                    }
                    // The dialog index picks the target: 0 for friend, 1 for timeline, and any
                    // other value does nothing. A null title falls back to a fixed label.
                    when (it) {
                        0 -> {
                            ShareHelper.shareToWeiXinFriend(
                                this,
                                entity.title ?: "资讯",
                                "",
                                String.format("http://share.example:8868/base/news?id=%s", newsId)
                            )
                        }
                        1 -> {
                            ShareHelper.shareToWeiXinTimeline(
                                this,
                                entity.title ?: "资讯",
                                "",
                                String.format("http://share.example:8868/base/news?id=%s", newsId)
                            )
                        }
                    }
                }
                share.showDialog(supportFragmentManager)
            }
        }
        bannerComponent = BannerComponent(
            findViewById(R.id.view_indicator),
            findViewById(R.id.view_pager),
            false
        )
        bannerComponent?.setAdapter(bannerAdapter)
        // The WebView is given a MutableContextWrapper around this activity, not the activity
        // itself. It is added to fl_container at full width and content height.
        webView = Html5WebView(MutableContextWrapper(this))
        findViewById<FrameLayout>(R.id.fl_container).addView(
            webView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Web callbacks arrive in the override methods below. onDestroy clears this delegate
        // before destroying the view.
        webView?.setWebViewDelegate(this)
        // Expanded uses the white back and share icons, and collapsed uses the plain ones.
        // Intermediate states leave the icons as they are.
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                when (state) {
                    State.EXPANDED -> {
                        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationIcon(R.mipmap.back_white)
                        findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.share_white)
                    }
                    State.COLLAPSED -> {
                        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationIcon(R.mipmap.back)
                        findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.share)
                    }
                    else -> {
                    }
                }
            }
        })


        // Each broadcast lowers the saved count by one. For example, 2 becomes 1, is saved and is
        // reported; 0 becomes -1, is saved but is not reported. With no user, Gson writes the text
        // "null" under the user key.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_share" -> {
                        val user = getOwnerUser()
                        user?.shareCount = (user?.shareCount ?: 0 )- 1
                        putString("user",Gson().toJson(user))
                        if((user?.shareCount ?: 0) >= 0){
                            discoverViewModel.shareSuccess()
                        }

                    }
                }
            }
        }
        // LocalBroadcastManager delivers only intents sent inside this process with the same
        // action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            IntentFilter("action_wei_xin_share")
        )

        // Both requests start before the observer is attached. A LiveData-style observe hands over
        // the latest stored value once the activity is started, so an early response still
        // arrives.
        discoverViewModel.readNews(newsId,newsType)
        showLoading()
        discoverViewModel.queryNewsDetails(newsId, newsType)
        discoverViewModel.newsDetailsModel.observe(this@NewsInfoActivity,
            Observer<HttpResult<NewsDetailsEntity>> {
                // Loading is dismissed for every response. A non-OK status changes nothing else.
                dismissLoading()
                if (Constants.RESPONSE_OK == it.status) {
                    val entity = it.data ?: return@Observer
                    newsDetailsEntity = entity
                    mBannerList.clear()
                    // imgs is split on commas, so "a.jpg,b.jpg" gives two pages. When imgs is null
                    // or empty, the single img is used, or an empty string if that is null too.
                    if (entity.imgs.isNullOrEmpty()) {
                        mBannerList.add(entity.img ?: "")
                        bannerComponent?.notifyDataSetChanged()
                    } else {
                        entity.imgs?.split(",")?.let {
                            mBannerList.addAll(it)
                            bannerComponent?.notifyDataSetChanged()
                        }
                    }
                    findViewById<TextView>(R.id.tv_title).text = entity.title
                    GlideHelper.loadAvatar(
                        entity.avatar,
                        findViewById(R.id.iv_avatar),
                        R.mipmap.default_avatar
                    )
                    findViewById<TextView>(R.id.tv_nick).text = entity.name
                    findViewById<TextView>(R.id.tv_time).text = entity.time
                    // readNum is shown through toString.
                    findViewById<TextView>(R.id.tv_count).text = entity.readNum.toString()
                    GlideHelper.loadAvatar(
                        entity.avatar,
                        findViewById(R.id.iv_avatar1),
                        R.mipmap.default_avatar
                    )
                    findViewById<TextView>(R.id.tv_nick1).text = entity.name
                    // The body is sHead followed by the content, loaded with no base URL, so
                    // relative links inside the content have nothing to resolve against.
                    webView?.loadDataWithBaseURL(
                        null,
                        sHead + entity.content,
                        "text/html", "utf-8", null
                    )
                }
            })
    }

    /**
     * Sets the viewport and limits images and the body to the screen width with auto height. It is
     * declared after onCreate, but property initializers run during construction, so it is set
     * before any observer fires.
     */
    private val  sHead = "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
            "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, " +
            "user-scalable=yes\" />" +
            "<style>img{max-width:100% !important;height:auto !important;}</style>" +
            "<style>body{max-width:100% !important;}</style></head>" +
            "<body>"

    /**
     * The title, page-start, page-finish and progress callbacks have empty bodies and are ignored.
     */
    override fun onReceiveTitle(view: WebView, title: String) {

    }

    override fun onPageStarted(view: WebView, url: String) {

    }

    override fun onPageFinished(view: WebView, url: String) {

    }

    override fun onPageLoading(view: WebView, progress: Int) {

    }

    override fun onReceiveError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {

    }

    /**
     * Cancelling stops loading any resource whose certificate fails the check, instead of going
     * on.
     */
    override fun onReceiverSSLError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }

    /**
     * Requests to show or hide a custom view, such as fullscreen video, are ignored.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }

    override fun onHideCustomView() {
    }

    override fun onScroll(dx: Int, dy: Int) {

    }

    /**
     * Pairs with onStop. resumeTimers and pauseTimers act on the timers shared by all WebViews in
     * the process, not only this one.
     */
    override fun onStart() {
        super.onStart()
        webView?.onResume()
        webView?.resumeTimers()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
        webView?.pauseTimers()
    }

    /**
     * The receiver is unregistered first. The WebView is then detached from its container,
     * stopped, cleared, loses JavaScript and its delegate, and is destroyed before the reference
     * is nulled. super.onDestroy runs last.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        if (webView != null) {
            findViewById<FrameLayout>(R.id.fl_container).removeView(webView)
            webView?.stopLoading()
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.settings?.javaScriptEnabled = false
            webView?.setWebViewDelegate(null)
            webView?.removeAllViews()
            webView?.destroy()
            webView = null
        }
        super.onDestroy()
    }
}
