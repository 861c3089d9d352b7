/*
 * Shows a paged list of buying guides that can be refreshed from the top or extended by loading
 * more, and opens a detail screen when an item is tapped. The page counter is shared state. The
 * refresh and load-more listeners set it before asking DiscoverViewModel for that page. The
 * observer on buyingGuideModel then reads it to decide whether to replace or append the adapter's
 * data.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.BuyGuideAdapter
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import kotlinx.android.synthetic.main.activity_estate_info.*
import org.jetbrains.anko.startActivity

class PurchaseGuideActivity(private val layoutResId: Int = R.layout.activity_estate_info) :
    BaseActivity() {

    private val guideAdapter by lazy { BuyGuideAdapter() }
    private val discoverViewModel by lazy { ViewModelProviders.of(this).get(DiscoverViewModel::class.java) }
    /**
     * Number of the page most recently requested. A value of 1 makes the observer replace the
     * list; any higher value makes it append.
     */
    private var page: Int = 1

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        simpleToolbar.setText("购房指南")
        rv_recycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@PurchaseGuideActivity)
            adapter = guideAdapter
        }
        smartRefreshLayout.apply {
            setOnRefreshListener {
                page = 1
                discoverViewModel.queryBuyingGuideList(page, Constants.PAGE_SIZE)
            }
            setOnLoadMoreListener {
                // Increments before the request so the observer sees a page above 1 and appends
                // the result. It is rolled back if the load fails.
                page++
                discoverViewModel.queryBuyingGuideList(page, Constants.PAGE_SIZE)
            }
        }
        guideAdapter.setOnItemClickListener { _, _, position ->
            val guide = guideAdapter.data[position]
            // Opens the detail screen with the tapped guide's id and a fixed newsType of 4.
            startActivity<NewsInfoActivity>(
                "newsId" to guide.id,
                "newsType" to 4
            )
        }
        smartRefreshLayout.autoRefresh()
        discoverViewModel.buyingGuideModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    smartRefreshLayout.finishRefresh(true)
                    if (page == 1) {
                        guideAdapter.setNewData(it.data)
                        // A first page shorter than PAGE_SIZE means there are no more pages. For
                        // example, 7 items with a page size of 10 turns off load-more. A null list
                        // counts as 0 items.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        guideAdapter.addData(it.data ?: listOf())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    // If page 1 fails, only the refresh indicator stops, and whatever the adapter
                    // already holds stays on screen.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // step back so the failed page is requested again
                        page--
                    }
                }
            }
        })
    }


}
