/*
 * Shows one activity's details fetched through DiscoverViewModel and lets the user share it to
 * WeChat or open enrollment. onCreate wires the toolbar, share and enroll clicks, the banner and
 * the app bar listener, then marks the item read, shows loading and requests details. The LiveData
 * observer fills the views and stores the result in newsDetailsEntity, and the share and enroll
 * clicks do nothing until it is set. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, lowers the stored user's share count after a WeChat share.
 */
package com.sysarel.ztowner.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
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
import com.sysarel.zhongtian.widget.indicator.BannerComponent
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.entity.NewsDetailsEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.helper.ShareHelper
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel

import kotlinx.android.synthetic.main.activity_activity_info.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ActivityInfoActivity : BaseActivity() {
    /**
     * Read lazily from the launching intent; it is null when the extra is missing, and is passed
     * on as is to the view model, the share link and enrollment.
     */
    private val newsId by lazy { intent.getStringExtra("newsId") }
    /**
     * Defaults to 0 when the caller gave no type.
     */
    private val newsType by lazy { intent.getIntExtra("newsType", 0) }
    private val discoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }
    /**
     * Created in onCreate once the pager and indicator views exist; it is null before that, hence
     * the safe calls on it.
     */
    private var bannerComponent: BannerComponent? = null
    private val mBannerList: MutableList<String> = mutableListOf()
    /**
     * Each banner entry is an image URL string that Glide loads into its page.
     */
    private val bannerAdapter = object : BannerAdapter<String>(mBannerList) {
        override fun setViewData(imageView: ImageView?, bannerAd: String) {
            GlideHelper.loadImage(bannerAd, imageView!!)
        }
    }

    private lateinit var receiver: BroadcastReceiver

    /**
     * Set only from a successful detail response; while it is null, share and enroll taps are
     * ignored.
     */
    var newsDetailsEntity: NewsDetailsEntity? = null
    override fun getLayoutResId(): Int = R.layout.activity_activity_info
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        iv_share.setOnClickListener {
            newsDetailsEntity?.let { entity ->
                val shareDialog = ShareDialog.newInstance()
                shareDialog.setCallback { which ->
                    val user = getOwnerUser()
                    val shareCount = user?.shareCount ?: 0
                    // The count is only checked here, not lowered; the receiver lowers it once the
                    // share broadcast arrives, so a user with 1 share left can still start a
                    // share.
                    if (shareCount <= 0) {
                        Toast.makeText(this, "没有分享次数了，明天再来哦~", Toast.LENGTH_SHORT).show()
                        return@setCallback
                    }
                    // 0 shares to a WeChat friend and 1 to the timeline, both with the entity
                    // title (or a fixed fallback label) and a link built from newsId; any other
                    // value does nothing.
                    when (which) {
                        0 -> {
                            ShareHelper.shareToWeiXinFriend(
                                this,
                                entity.title ?: "活动",
                                "",
                                String.format(
                                    "http://203.0.113.80:8868/base/activity?id=%s",
                                    newsId
                                )
                            )
                        }
                        1 -> {
                            ShareHelper.shareToWeiXinTimeline(
                                this,
                                entity.title ?: "活动",
                                "",
                                String.format(
                                    "http://203.0.113.80:8868/base/activity?id=%s",
                                    newsId
                                )
                            )
                        }
                    }
                }
                shareDialog.showDialog(supportFragmentManager)
            }
        }
        bannerComponent =
            BannerComponent(view_indicator, view_pager, false).apply {
                setAdapter(
                    bannerAdapter
                )
            }

        tv_enroll.setOnClickListener {
            // Enrollment gets the points figures and limit from the loaded details.
            newsDetailsEntity?.let {
                startActivity<ActivityEnrollActivity>(
                    "activityId" to newsId,
                    "laveIntegral" to it.laveIntegral,
                    "useIntegral" to it.useIntegral,
                    "limit" to it.limit
                )
            }
        }

        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // Dark icons are used when collapsed and white ones when expanded; any other state
                // leaves the icons as they are.
                when (state) {
                    State.COLLAPSED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back)
                        iv_share.setImageResource(R.mipmap.share)
                    }
                    State.EXPANDED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back_white)
                        iv_share.setImageResource(R.mipmap.share_white)
                    }
                }
            }
        })
        // Marks the item read before the details request; the loading indicator is dismissed on
        // the first result, whatever its status.
        discoverViewModel.readNews(newsId, newsType)
        showLoading()
        discoverViewModel.queryNewsDetails(newsId, newsType)
        discoverViewModel.newsDetailsModel.observe(this, Observer { result ->
            dismissLoading()
            // A non-OK status or null data leaves the views and newsDetailsEntity unchanged.
            if (Constants.RESPONSE_OK == result.status) {
                result.data?.let { newsDetailsDto ->
                    newsDetailsEntity = newsDetailsDto
                    mBannerList.clear()
                    // With imgs set to "a.jpg,b.jpg" the banner gets two pages; with imgs null or
                    // empty it falls back to the single img, or to one empty entry if that is null
                    // too.
                    if (newsDetailsDto.imgs.isNullOrEmpty()) {
                        mBannerList.add(newsDetailsDto.img ?: "")
                        bannerComponent?.notifyDataSetChanged()
                    } else {
                        newsDetailsDto.imgs?.split(",")?.let {
                            mBannerList.addAll(it)
                            bannerComponent?.notifyDataSetChanged()
                        }
                    }


                    tv_title.text = newsDetailsDto.title
                    GlideHelper.loadAvatar(newsDetailsDto.avatar, iv_avatar, R.mipmap.default_avatar)
                    tv_nick.text = newsDetailsDto.name
                    tv_time.text = newsDetailsDto.time
                    tv_address.text = newsDetailsDto.address
                    tv_content.text = Html.fromHtml(newsDetailsDto.content)
                    // A cost of 0 shows the no-points label in black; otherwise a cost of 20 is
                    // shown as 20 points per person in the theme color.
                    if (newsDetailsDto.useIntegral == 0) {
                        tv_integral.text = "无需积分"
                        tv_integral.textColor = resources.getColor(R.color.colorBlack80)
                    } else {
                        tv_integral.text = String.format("%s积分/人", newsDetailsDto.useIntegral)
                        tv_integral.textColor = resources.getColor(R.color.colorTheme)
                    }
                    tv_my_integral.text =
                        String.format("可用积分：%s分", newsDetailsDto.laveIntegral)
                    // The enroll button is checked in order: state, then signState, then signUp.
                    // The first value not equal to 1 sets its disabled label, and the button is
                    // enabled only when all three equal 1. For example, state 1, signState 1 and
                    // signUp 0 show the already-enrolled label.
                    if (newsDetailsDto.state != 1) {
                        tv_enroll.text = "活动已结束"
                        tv_enroll.isEnabled = false
                    } else {
                        if (newsDetailsDto.signState != 1) {
                            tv_enroll.text = "报名已结束"
                            tv_enroll.isEnabled = false
                        } else {
                            if (newsDetailsDto.signUp != 1) {
                                tv_enroll.text = "已报名"
                                tv_enroll.isEnabled = false
                            } else {
                                tv_enroll.text = "报名"
                                tv_enroll.isEnabled = true
                            }
                        }
                    }
                }
            }
        })


        // After a WeChat share, decrement the stored share count and report the share
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_share" -> {
                        val user = getOwnerUser()
                        // The user saved under the user key is read, lowered and written back.
                        // Starting at 1, the count becomes 0, is saved and the share is reported;
                        // starting at 0 it becomes -1, is saved and nothing is reported.
                        user?.shareCount = (user?.shareCount ?: 0) - 1
                        this@ActivityInfoActivity.putString("user", Gson().toJson(user))
                        if ((user?.shareCount?:0) >= 0) {
                            discoverViewModel.shareSuccess()
                        }
                    }
                }
            }
        }
        // This receiver only gets broadcasts sent through LocalBroadcastManager within this app
        // process.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("action_wei_xin_share"))
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen, for example from enrollment, requests details again; the
        // observer from onCreate handles the response, but no loading indicator is shown this
        // time.
        discoverViewModel.queryNewsDetails(newsId, newsType)
    }

    override fun onDestroy() {
        // Unregistering stops the receiver from changing the stored user after this screen is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
