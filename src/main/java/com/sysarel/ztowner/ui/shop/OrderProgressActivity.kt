/*
 * Shows the progress entries of one order, named by the "orderNo" extra, in a list. Each refresh
 * calls queryOrderDynamic, and the progressModel observer replaces the list on success or ends the
 * refresh as failed. The listener and observer are registered before autoRefresh, so the first
 * load takes the same path as a manual pull.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.OrderProgressAdapter
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_progress.*

class OrderProgressActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_progress

    private val mAdapter = OrderProgressAdapter()
    private val orderNo by lazy { intent.getStringExtra("orderNo") }
    private val shopOrderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rv_progress).run {
            layoutManager = LinearLayoutManager(this@OrderProgressActivity)
            adapter = mAdapter
        }
        // Every pull re-queries the full history for the same order number.
        smartRefreshLayout.setOnRefreshListener { shopOrderViewModel.queryOrderDynamic(orderNo) }
        shopOrderViewModel.progressModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                smartRefreshLayout.finishRefresh()
                // setNewData replaces the list rather than appending, so repeated refreshes do not
                // duplicate entries.
                mAdapter.setNewData(it.data)
            } else smartRefreshLayout.finishRefresh(false)
        })
        // Fires the refresh listener above, which does the initial load.
        smartRefreshLayout.autoRefresh()
    }
}
