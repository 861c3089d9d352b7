/*
 * Shows one official news channel passed in through the intent: a collapsing header with cover
 * image, title, introduction and count, and a paged list of its news items loaded through
 * DiscoverViewModel. The refresh layout drives paging: refresh sets page to 1, load-more
 * increments it, and one LiveData observer uses page to decide whether to replace or append the
 * data. Sharing goes through ShareDialog to WeChat, and a local broadcast with action
 * "action_wei_xin_share" later reports the completed share. That receiver is registered in
 * onCreate and unregistered in onDestroy. Tapping an item opens one of two detail screens chosen
 * by the item's type.
 */
package com.sysarel.ztowner.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.NewsOfficialAdapter
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.helper.ShareHelper
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import com.sysarel.ztowner.dialog.ShareDialog

import kotlinx.android.synthetic.main.activity_news_official.*

import org.jetbrains.anko.startActivity

class NewsOfficialActivity : BaseActivity() {
    /**
     * Read lazily from the intent extra "newsOfficialEntity"; when it is null the header stays
     * empty and no list is ever requested.
     */
    private val newsOfficialEntity by lazy{
        intent.getParcelableExtra<NewsOfficialEntity>("newsOfficialEntity")
    }
    override fun getLayoutResId() = R.layout.activity_news_official
    private val discoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }
    /**
     * Current page, starting at 1; the refresh and load-more listeners change it before each
     * query, and the observer reads it to tell a first page from an appended one.
     */
    private var page = 1
    private val newsOfficialAdapter by lazy { NewsOfficialAdapter() }
    /**
     * Assigned in onCreate and read again in onDestroy to unregister it.
     */
    private lateinit var receiver: BroadcastReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        iv_share.setOnClickListener {
            val shareDialog = ShareDialog.newInstance()
            // The callback gets the chosen option index: 0 shares to a WeChat friend, 1 to the
            // timeline, and any other value does nothing.
            shareDialog.setCallback { it ->
                val shareCount = getOwnerUser()?.shareCount?:0
                getOwnerUser()?.shareCount = shareCount -1
                // shareCount is the value read before the decrement, and a missing user or count
                // counts as 0; for example, 1 lets the share go ahead, while 0 shows the toast and
                // nothing is shared.
                if (shareCount <= 0) {
                    Toast.makeText(this, "没有分享次数了，明天再来哦~", Toast.LENGTH_SHORT).show()
                    return@setCallback
                }
                when (it) {
                    0 -> ShareHelper.shareToWeiXinFriend(this, "title", "hhhh", "")
                    1 -> ShareHelper.shareToWeiXinTimeline(this, "title", "hhhh", "")
                    else -> {
                    }
                }
            }
            shareDialog.showDialog(supportFragmentManager)
        }
        rv_news.apply {
            adapter = newsOfficialAdapter
            layoutManager = LinearLayoutManager(this@NewsOfficialActivity)
        }

        // After a WeChat share: decrement and store the user's share count, then report the share
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_share" -> {
                        val user = this@NewsOfficialActivity.getOwnerUser()
                        val shareCount = user?.shareCount
                        if (user != null) {
                            user.shareCount = (shareCount ?: 0) - 1
                        }
                        // The whole user object, possibly null, is serialized with Gson and stored
                        // under "user", replacing the stored copy.
                        this@NewsOfficialActivity.putString("user", Gson().toJson(user))

                        // The share is reported only when the count after the decrement is not
                        // negative: 1 becomes 0 and is reported, while 0 becomes -1 and is not.
                        if ((user?.shareCount ?: 0) >= 0) {
                            discoverViewModel.shareSuccess()
                        }
                    }
                }
            }
        }
        // Only broadcasts sent through this same LocalBroadcastManager inside the app process
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            IntentFilter("action_wei_xin_share")
        )

        appbar.addOnOffsetChangedListener(object:AppBarStateChangeListener(){
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                // Only the fully expanded and fully collapsed states switch icons, white over the
                // cover and dark on the collapsed toolbar; intermediate states keep the last
                // icons.
                when(state){
                    State.EXPANDED->{
                        simpleToolbar.setNavigationIcon(R.mipmap.back_white)
                        iv_share.setImageResource(R.mipmap.share_white)
                    }
                    State.COLLAPSED->{
                        simpleToolbar.setNavigationIcon(R.mipmap.back)
                        iv_share.setImageResource(R.mipmap.share)
                    }
                }
            }

        })
        newsOfficialEntity?.let {
            GlideHelper.loadImage(it.img, iv_cover)
            tv_title.text = it.title
            tv_title_sub.text = it.introduction
            tv_count.text = it.number

            // Registered once, so the results of both refresh and load-more arrive here, told
            // apart by page.
            discoverViewModel.newsListModel.observe(this, Observer {
                when {
                    it.status == Constants.RESPONSE_OK -> {
                        smartRefreshLayout.finishRefresh(true)
                        if (page == 1) {
                            newsOfficialAdapter.setNewData(it.data)
                            // A result shorter than PAGE_SIZE marks the last page, while a full
                            // page of exactly PAGE_SIZE items leaves loading enabled.
                            if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                                smartRefreshLayout.finishRefreshWithNoMoreData()
                            }
                        } else {
                            smartRefreshLayout.finishLoadMore(true)
                            newsOfficialAdapter.addData(it.data ?: listOf())
                            if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    else -> {
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh(false)
                        } else {
                            smartRefreshLayout.finishLoadMore(false)
                            // A failed load-more rolls page back so the next attempt asks for the
                            // same page: if page 3 fails, page returns to 2 and the next load-more
                            // requests 3 again.
                            page--
                        }
                    }
                }
            })

            smartRefreshLayout.setOnRefreshListener {
                page = 1
                // id and type are asserted non-null, so a channel missing either one throws here.
                discoverViewModel.queryNewsList(newsOfficialEntity.id!!, page, Constants.PAGE_SIZE, newsOfficialEntity.type!!)
            }
            smartRefreshLayout.setOnLoadMoreListener {
                page++
                discoverViewModel.queryNewsList(newsOfficialEntity.id!!, page, Constants.PAGE_SIZE, newsOfficialEntity.type!!)
            }
            // Starts the first load by triggering the refresh listener, which requests page 1.
            smartRefreshLayout.autoRefresh()
        }
        newsOfficialAdapter.setOnItemClickListener { _, _, position ->
            val newsEntity = newsOfficialAdapter.data[position]
            // Items of type 2 open ActivityInfoActivity and all others open NewsInfoActivity; both
            // receive the item's id and type as "newsId" and "newsType".
            if (newsEntity.type == 2 ){
                startActivity<ActivityInfoActivity>("newsId" to newsEntity.id, "newsType" to newsEntity.type)
            }else {
                startActivity<NewsInfoActivity>("newsId" to newsEntity.id, "newsType" to newsEntity.type)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here stops the receiver from running after this activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
