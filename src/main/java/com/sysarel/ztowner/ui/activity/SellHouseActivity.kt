/*
 * Shows a paged list of properties for sale. Each page is loaded through DiscoverViewModel, and
 * the results go into a SellPropertyAdapter inside a SmartRefreshLayout. Pull-to-refresh resets
 * page to 1 and load-more increments it before querying. The propertyListModel observer then reads
 * page to decide whether to replace or append the list. A short page stops further loading, a
 * failed load-more rolls page back, and tapping an item opens SellProjectActivity.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.SellPropertyAdapter
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import org.jetbrains.anko.startActivity

class SellHouseActivity(private val layoutResId: Int = R.layout.activity_estate_info) : BaseActivity() {

    override fun getLayoutResId(): Int = layoutResId

    private val sellPropertyAdapter by lazy { SellPropertyAdapter() }
    private val discoverViewModel by lazy { ViewModelProviders.of(this).get(DiscoverViewModel::class.java) }


    /**
     * Shared by the refresh and load-more listeners and the observer, so it must be updated before
     * each query because the observer reads it to choose between replacing and appending.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setText("在售项目")
        findViewById<RecyclerView>(R.id.rv_recycler).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SellHouseActivity)
            adapter = sellPropertyAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            discoverViewModel.queryPropertyList(page, Constants.PAGE_SIZE)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Incremented before the request so the query asks for the next page, and the observer
            // undoes this if the load fails.
            page++
            discoverViewModel.queryPropertyList(page, Constants.PAGE_SIZE)
        }
        sellPropertyAdapter.setOnItemClickListener { _, _, position ->
            val property = sellPropertyAdapter.data[position]
            // The tapped property's id is passed to SellProjectActivity as an extra under the key
            // "projectId".
            startActivity<SellProjectActivity>("projectId" to property.id)
        }
        // Triggers the refresh listener above, so the first load follows the same page-1 path as a
        // pull-to-refresh.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        discoverViewModel.propertyListModel.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    // Page 1 means this response answers a refresh, so it replaces the list
                    // instead of appending.
                    if (page == 1) {
                        sellPropertyAdapter.setNewData(it.data)
                        // Fewer items than PAGE_SIZE, for example 7 when the size is 10, means
                        // there are no more pages, and null data counts as 0.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                        }
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                        sellPropertyAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        }
                    }

                }
                else -> {
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                        // Undoes the load-more increment so a retry asks for the same page, so
                        // failing on page 3 leaves page at 2.
                        page -= 1
                    }
                }
            }
        })

    }
}
