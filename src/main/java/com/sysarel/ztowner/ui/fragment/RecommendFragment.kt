/*
 * Shows recommended items as a paged pull-to-refresh list and opens a detail screen when one is
 * tapped. Refresh and load-more gestures on smartRefreshLayout set or raise page and ask
 * DiscoverViewModel for that page. The reply comes back through the recommendModel observer, which
 * reads the same page to decide whether to replace or append the rows. lazyLoad starts the first
 * load, and returning from a detail screen opened with request code 100 reloads from page 1.
 */
package com.sysarel.ztowner.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.RecommendAdapter
import com.sysarel.ztowner.ui.activity.ActivityInfoActivity
import com.sysarel.ztowner.ui.activity.NewsInfoActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.jetbrains.anko.internals.AnkoInternals

class RecommendFragment : LazyLoadFragment() {
    companion object {
        fun newInstance(type: Int): RecommendFragment {
            val fragment = RecommendFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }
    /**
     * Last page requested. The observer reads it to tell a refresh reply (page 1) from a load-more
     * reply, so it must not change between a request and its response.
     */
    private var page = 1
    private val type: Int by lazy {
        arguments?.getInt("type", 0) ?: 0
    }

    private val newsAdapter: RecommendAdapter by lazy { RecommendAdapter() }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initPrepare() {
        requireView().findViewById<RecyclerView>(R.id.rv_news).apply {
            adapter = newsAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // If a load-more fails, page steps back: page 3 fails, page becomes 2, and the next
        // load-more asks for 3 again. A failed refresh leaves page at 1.
        discoverViewModel.recommendModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                //请求成功
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    newsAdapter.setNewData(it.data)
                    // A page shorter than PAGE_SIZE is taken as the last one, and a null list
                    // counts as 0. With a PAGE_SIZE of 10, 7 items turns load-more off.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    newsAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                //请求失败
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    page--
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            discoverViewModel.queryRecommendModel(page, Constants.PAGE_SIZE)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            discoverViewModel.queryRecommendModel(page, Constants.PAGE_SIZE)
        }
        // Type 2 opens ActivityInfoActivity and any other type opens NewsInfoActivity, each with
        // the item's id and type, under request code 100.
        newsAdapter.setOnItemClickListener { adapter, view, position ->
            val newsEntity = newsAdapter.data[position]
            //根据类型分别进入推荐资讯或者活动界面
            if (newsEntity.type != 2) {
                startActivityForResult(AnkoInternals.createIntent(requireActivity(), NewsInfoActivity::class.java, arrayOf("newsId" to newsEntity.id, "newsType" to newsEntity.type)),100)
            } else {
                startActivityForResult(AnkoInternals.createIntent(requireActivity(), ActivityInfoActivity::class.java, arrayOf("newsId" to newsEntity.id, "newsType" to newsEntity.type)),100)
            }
        }
    }

    /**
     * autoRefresh fires the refresh listener set in initPrepare, which resets page to 1 and sends
     * the request.
     */
    override fun lazyLoad() {
        smartRefreshLayout.autoRefresh()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from request 100 reloads the list, whatever resultCode is.
        if (requestCode==100){
            smartRefreshLayout.autoRefresh()
        }
    }
}
