/*
 * Shows one property project, read by the "projectId" intent extra: each refresh asks the view
 * model for its info, and the observer fills the floor-plan list, renders the HTML content in a
 * web view built in code, and shows either a cover image or a video player whose poster is made on
 * a background thread. A response whose status is not OK shows its message and closes the screen.
 * The web view follows the activity's start and stop, and on destroy it is torn down along with
 * the pending thumbnail job.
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
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.VideoThumbnailHelper
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.FloorPlanAdapter
import com.sysarel.ztowner.entity.PropertyInfoEntity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sell_project.*
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.startActivity

class SellProjectActivity : BaseActivity(), WebViewDelegate {

    override fun getLayoutResId(): Int {
        return R.layout.activity_sell_project
    }

    /**
     * Scoped to this activity; its propertyInfoModel delivers the responses observed in onCreate.
     */
    private val discoverViewModel by lazy { ViewModelProviders.of(this).get(DiscoverViewModel::class.java) }

    internal val floorPlanAdapter by lazy { FloorPlanAdapter() }

    /**
     * The refresh listener applies !! to this value, so starting without a "projectId" extra
     * throws on the first refresh.
     */
    private val projectId by lazy {
        intent.getStringExtra("projectId")
    }

    private var mPropertyInfo : PropertyInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_recycler.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SellProjectActivity)
            adapter = floorPlanAdapter
        }
        // Passes the clicked position and a new ArrayList copy of the adapter's current rows, so
        // the details screen gets the whole list plus the index to start from.
        floorPlanAdapter.setOnItemClickListener { _, _, position ->
            startActivity<SellProjectDetailsActivity>("index" to position,"FloorPlanList" to ArrayList(floorPlanAdapter.data))
        }


        // Created in code with a MutableContextWrapper and added to webLayout, full width with
        // wrap-content height; registering this activity as delegate routes page callbacks to the
        // overrides below.
        webView = Html5WebView(MutableContextWrapper(this@SellProjectActivity))
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        webView?.let {
            webLayout.addView(it, layoutParams)
            it.setWebViewDelegate(this)
        }
        smartRefreshLayout.setOnRefreshListener {
            discoverViewModel.queryPropertyInfo(projectId!!)
        }
        smartRefreshLayout.setEnableLoadMore(false)
        // Starts a refresh at once, which fires the listener above, so the first query runs
        // without a user pull.
        smartRefreshLayout.autoRefresh()
        discoverViewModel.propertyInfoModel.observe(this, Observer {
            // The spinner is stopped before the status check, so it ends on both success and
            // failure.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.let {
                    mPropertyInfo = it
                    floorPlanAdapter.setNewData(it.floorPlan)
                    // sHead is put before the body HTML so its viewport and width rules apply to
                    // the loaded content; the base URL is null.
                    webView?.loadDataWithBaseURL(null, sHead + it.content, "text/html", "utf-8", null)


                    // A null or empty video hides the player and shows introduceImg as the cover
                    // instead.
                    if (it.video.isNullOrEmpty()) {
                        jz_video?.visibility = View.GONE
                        iv_cover.visibility = View.VISIBLE
                        GlideHelper.loadRoundImage(it.introduceImg,0F,iv_cover,R.mipmap.default_img)
                    } else {
                        jz_video?.visibility = View.VISIBLE
                        iv_cover.visibility = View.GONE
                        // The intro area behind the player is turned black.
                        fl_introduce.setBackgroundColorResource(R.color.colorBlack)
                        it.video?.let { video ->

                            //设置播放URL、标题
                            jz_video.setUp(video, "")

                            //在后台线程生成视频缩略图，作为播放器封面
                            thumbnail = Flowable
                                    .fromCallable {
                                        VideoThumbnailHelper().getVideoThumbnail(this, video)
                                    }
                                    .compose { up -> up.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
                                    .subscribe {
                                        GlideHelper.loadImage(it ?: "", jz_video.posterImageView, R.mipmap.default_img)
                                    }

                        }
                    }
                }
            }else{
                // A null msg shows an empty toast, and the screen closes either way.
                Toast.makeText(this,it.msg?:"",Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    /**
     * 将秒数换算为分:秒格式
     */
    private fun formatTime(time: Int): String {
        // For example 125 gives minute 2 and second 5, so "02:05"; minutes are not capped, so 3700
        // gives "61:40".
        val minute = time / 60
        val second = time % 60
        return String.format("%02d:%02d", minute, second)
    }

    private var webView: Html5WebView? = null

    /** The thumbnail extraction still running, disposed at destroy so it never reaches a destroyed screen. */
    private var thumbnail: Disposable? = null

    /**
     * The viewport fits the page to device width with zoom from 0.5 to 2.0; the styles cap images
     * and the body at 100% width and keep image height automatic.
     */
    internal val sHead = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, " + "maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;" + "height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>"


    override fun onReceiveTitle(view: WebView?, title: String?) {

    }

    override fun onReceiveError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }

    override fun onPageStarted(view: WebView?, url: String?) {
    }


    /**
     * Cancelling stops any load that hits an SSL error instead of continuing it.
     */
    override fun onReceiverSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        handler?.cancel()

    }


    override fun onPageLoading(view: WebView?, progress: Int) {
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
    }

    override fun onHideCustomView() {
    }

    override fun onScroll(dx: Int, dy: Int) {
    }

    /**
     * Paired with onStop so the web view and its timers run only while the screen is visible.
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
     * The thumbnail job is disposed first so its callback cannot reach jz_video after destroy; the
     * web view is detached, its delegate cleared and the field set to null so later calls skip it.
     */
    override fun onDestroy() {
        thumbnail?.dispose()
        webView?.let {
            webLayout.removeView(it)
            it.stopLoading()
            it.clearHistory()
            it.clearCache(true)
            it.settings.javaScriptEnabled = false
            it.setWebViewDelegate(null)
            it.removeAllViews()
            it.destroy()
            webView = null
        }

        super.onDestroy()
    }
}
