/*
 * Shows a paged list of property news. Pull-to-refresh and load-more on the refresh layout both
 * ask DiscoverViewModel for a page, and one LiveData observer merges each response into
 * QuestionsAdapter. The shared page counter tells the observer whether to replace the list or
 * append to it, so each listener sets the counter before it sends its query. Tapping a row opens
 * NewsInfoActivity with that row's id and a fixed newsType of 3.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.QuestionsAdapter
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import kotlinx.android.synthetic.main.activity_estate_info.*
import org.jetbrains.anko.startActivity

/**
 * The layout id is a constructor parameter with a default value. Because every parameter has a
 * default, Kotlin also generates the no-argument constructor that the system needs to create the
 * activity.
 */
class EstateInfoActivity(private val layoutResId: Int = R.layout.activity_estate_info) :
    BaseActivity() {
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    private val questionsAdapter by lazy { QuestionsAdapter() }
    private val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }

    /**
     * Page currently being requested, starting at 1. Refresh resets it to 1 and load-more adds one
     * before querying.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        simpleToolbar.setText("房产资讯")
        rv_recycler.setHasFixedSize(true)
        rv_recycler.layoutManager = LinearLayoutManager(this)
        rv_recycler.adapter = questionsAdapter
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            discoverViewModel.queryPropertyNewsList(page,Constants.PAGE_SIZE)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page += 1
            discoverViewModel.queryPropertyNewsList(page,Constants.PAGE_SIZE)
        }
        questionsAdapter.setOnItemClickListener { _, _, position ->
            val propertyNewsModel = questionsAdapter.data[position]
            startActivity<NewsInfoActivity>("newsId" to propertyNewsModel.id,"newsType" to 3)
        }
        // Fires the refresh listener, so the first page loads through the same path as a manual
        // pull.
        smartRefreshLayout.autoRefresh()

        discoverViewModel.propertyNewsModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                smartRefreshLayout.finishRefresh(true)
                if (page == 1) {
                    questionsAdapter.setNewData(it.data)
                    // A page shorter than PAGE_SIZE means the list has ended, and a null list
                    // counts as 0. For example, if PAGE_SIZE were 10 and 7 items came back,
                    // further load-more would be turned off.
                    if (it.data?.size ?: 0 < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    questionsAdapter.addData(it.data ?: emptyList())
                    if (it.data?.size ?: 0 < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            } else {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // A failed load-more rolls the counter back, so the next attempt asks for the
                    // same page again.
                    page--
                }
            }
        })
    }
}
