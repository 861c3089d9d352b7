/*
 * Shows one paged list of orders for the type given to newInstance, loaded through
 * ShopOrderViewModel into a SmartRefreshLayout. Pull-to-refresh resets the page to 1 and load-more
 * increments it, and both call queryOrderList. A single observer reads the current page to decide
 * whether to replace or append the results. lazyLoad and refresh only trigger autoRefresh, so they
 * depend on the listeners set in initPrepare. Tapping a row opens OrderDetailActivity with that
 * order's number and type.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.OrderAdapter
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.fragment_recommend.view.*
import org.jetbrains.anko.startActivity

class OrderFragment : LazyLoadFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_recommend

    companion object {
        fun newInstance(type: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val orderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }
    /**
     * Holds the page last requested. The observer reads it to tell a first-page reload from an
     * appended page.
     */
    private var page = 1
    private val type by lazy {
        // Falls back to 0 when no arguments were set.
        arguments?.getInt("type", 0) ?: 0
    }

    private val mAdapter = OrderAdapter()


    override fun initPrepare() {
        view!!.findViewById<RecyclerView>(R.id.rv_news).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<OrderDetailActivity>(
                "orderNo" to mAdapter.data[position].orderNo,
                "type" to mAdapter.data[position].type
            )
        }
        orderViewModel.orderModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // Page 1 replaces the whole list. Any result shorter than Constants.PAGE_SIZE
                // marks the end, so load-more stops asking.
                if (page == 1) {
                    mAdapter.setNewData(it.data)
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) view!!.smartRefreshLayout.finishRefreshWithNoMoreData()
                    else view!!.smartRefreshLayout.finishRefresh()
                } else {
                    mAdapter.addData(it.data!!)
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) view!!.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    else view!!.smartRefreshLayout.finishLoadMore()
                }
            } else {
                // On failure, a load-more undoes its increment so the next attempt asks for the
                // same page. For example, if page 2 fails, page goes back to 1 and the next
                // load-more requests 2 again.
                if (page == 1) view!!.smartRefreshLayout.finishRefresh(false)
                else {
                    view!!.smartRefreshLayout.finishLoadMore(false)
                    page--
                }
            }
        })
        view!!.smartRefreshLayout.setOnRefreshListener {
            page = 1
            // Type 0 sends null instead of a type, and every other type is passed as is.
            orderViewModel.queryOrderList(page, if (type == 0) null else type)
        }
        view!!.smartRefreshLayout.setOnLoadMoreListener {
            page++
            orderViewModel.queryOrderList(page, if (type == 0) null else type)
        }
    }

    override fun lazyLoad() {
        // Starts the first load by firing the refresh listener set in initPrepare.
        view!!.smartRefreshLayout.autoRefresh()
    }

    /**
     * The safe calls make this do nothing while the fragment has no view, for example when the
     * activity calls it before the page is created.
     */
    fun refresh() {
        view?.smartRefreshLayout?.autoRefresh()
    }
}
