/*
 * Shows a paged list of notices with pull-to-refresh and load-more. The refresh and load-more
 * listeners set `page` and ask the view model to query that page. A single observer on
 * `noticeModel` applies each response: page 1 replaces the list, and any later page is appended.
 * `page` is the only state shared between the listeners and the observer, so each response is read
 * against whatever page was last requested. `autoRefresh` at the end of `onCreate` starts the
 * first load. Tapping an item opens the detail screen.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.NoticeAdapter
import com.sysarel.ztowner.ui.viewmodel.MessageViewModel
import kotlinx.android.synthetic.main.activity_notice.*
import org.jetbrains.anko.startActivity

class NoticeActivity : BaseActivity() {


    override fun getLayoutResId() = R.layout.activity_notice

    private val noticeAdapter by lazy { NoticeAdapter() }

    /**
     * Scoped to this activity through `ViewModelProviders.of(this)`, so the observer and the query
     * calls use the same instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MessageViewModel::class.java)
    }

    /**
     * One-based number of the page last requested. The observer reads it to choose between
     * replacing and appending.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_notice.adapter = noticeAdapter
        rv_notice.layoutManager = LinearLayoutManager(this)
        // Passes the tapped entity under the key "data", which `NoticeInfoActivity` reads back
        // with `getParcelableExtra`.
        noticeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<NoticeInfoActivity>("data" to noticeAdapter.data[position])
        }
        viewModel.noticeModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // Fewer than 20 items means this was the last page
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    noticeAdapter.setNewData(it.data)
                    // For example, if the first page returns fewer than `PAGE_SIZE` items,
                    // load-more is turned off at once.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    noticeAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1){
                    smartRefreshLayout.finishRefresh(false)
                }else{
                    smartRefreshLayout.finishLoadMore(false)
                    // Rolls back the increment made by the load-more listener, so the next
                    // load-more asks for the same page again. For example, if page 3 fails, `page`
                    // returns to 2 and the next attempt requests 3.
                    page--
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            // Resetting to 1 makes the observer replace the list instead of appending to it.
            page = 1
            viewModel.queryNotices(page)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            viewModel.queryNotices(page)
        }
        // Fires the refresh listener, which queries page 1.
        smartRefreshLayout.autoRefresh()
    }

}
