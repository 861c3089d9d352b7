/*
 * Shows a paged list of visitors for the house passed in the intent, loading each page through
 * VisitorViewModel and feeding the results to VisitorAdapter. The refresh and load-more listeners
 * set the shared `page` field before querying. The observer reads `page` to decide whether a
 * result replaces the list or is appended. On a failed later page the observer steps `page` back.
 * `autoRefresh` at the end starts the first load only after the observer and listeners exist.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.VisitorAdapter
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.viewmodel.VisitorViewModel

import kotlinx.android.synthetic.main.activity_visitors.*

import org.jetbrains.anko.startActivity

class VisitorsActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(VisitorViewModel::class.java)
    }

    private val visitorAdapter by lazy {
        VisitorAdapter()
    }

    override fun getLayoutResId() = R.layout.activity_visitors

    /**
     * Page being requested; it must be updated before `queryVisitor` so the observer can tell a
     * first page from a later one.
     */
    private var page = 1

    private val house: HouseEntity? by lazy {
        intent.getParcelableExtra<HouseEntity>("house")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_house_title.text = house?.propertyName
        tv_house_content.text = "${house?.buildingName}${house?.unitName}${house?.code}"
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_visitors.adapter = visitorAdapter
        rv_visitors.layoutManager = LinearLayoutManager(this)
        tv_invite.setOnClickListener {
            finish()
        }
        // Opens VisitorInviteActivity with the tapped visitor and the current house as extras.
        visitorAdapter.setOnItemClickListener { _, _, position ->
            startActivity<VisitorInviteActivity>("data" to visitorAdapter.data[position], "house" to house)
        }
        viewModel.visitorsModel.observe(
            this, Observer {
                when (it.status) {
                    Constants.RESPONSE_OK -> {
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh(true)
                            visitorAdapter.setNewData(it.data)
                            // A short page means nothing follows. For example, 7 rows with a page
                            // size of 10, or null data counted as 0, turn load-more off.
                            if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                                smartRefreshLayout.finishRefreshWithNoMoreData()
                            }
                        } else {
                            smartRefreshLayout.finishLoadMore(true)
                            visitorAdapter.addData(it.data ?: emptyList())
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
                            // Rolls the counter back so retrying asks for the same page again. If
                            // page 3 fails, `page` returns to 2 and the next load-more requests 3.
                            page -= 1
                        }
                    }
                }
            }
        )
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            // A missing house sends an empty id rather than skipping the query.
            viewModel.queryVisitor(house?.housesId ?: "", page, Constants.PAGE_SIZE)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page += 1
            viewModel.queryVisitor(house?.housesId ?: "", page, Constants.PAGE_SIZE)
        }
        // Triggers the refresh listener, so page 1 is queried through the same path as a
        // pull-to-refresh.
        smartRefreshLayout.autoRefresh()
    }
}
