/*
 * Shows one category's goods as a paged list grouped into sections, using SmartRefreshLayout for
 * pull-to-refresh and load-more. initPrepare wires the RecyclerView, the response observer and
 * both listeners. lazyLoad then calls autoRefresh, which fires the refresh listener and requests
 * page 1. Each response is grouped by classifyId; page 1 replaces the adapter data and later pages
 * are appended. The shared page field decides between replacing and appending, and it is rolled
 * back when a load-more fails.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.SpecialTypeAdapter
import com.sysarel.ztowner.entity.SpecialGoodsType
import com.sysarel.ztowner.ui.viewmodel.SpecialShopViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SpecialShopFragment : LazyLoadFragment() {
    private val specialShopViewModel: SpecialShopViewModel by lazy {
        ViewModelProviders.of(this).get(SpecialShopViewModel::class.java)
    }
    /**
     * Set to 1 on refresh and incremented before each load-more, so the observer knows which kind
     * of request answered.
     */
    private var page = 1
    /**
     * Holds what newInstance saved under "type", which is its second parameter, the category id
     * passed by the activity; without arguments it is 0.
     */
    private val type by lazy {
        arguments?.getInt("type", 0)?:0
    }
    private val specialType by lazy {
        arguments?.getInt("specialType", 0)?:0
    }
    private val mAdapter by lazy {
        SpecialTypeAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initPrepare() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_news)
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(rv.context)
        specialShopViewModel.goodsModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                val goods = arrayListOf<SpecialGoodsType>()
                // groupBy keeps first-appearance order, and each section is titled with its first
                // item's classifyName; items with classifyId 3, 5, 3 give a section 3 with two
                // items, then a section 5 with one.
                it.data?.groupBy {
                    it.classifyId
                }?.forEach { (classifyId, datum) ->
                    goods.add(SpecialGoodsType(datum[0].classifyName, datum))
                }
                if (page == 1) {
                    mAdapter.setNewData(goods)
                    // The raw item count is compared, not the section count; fewer items than
                    // PAGE_SIZE, or null data counted as 0, ends paging.
                    if (it.data?.size ?: 0 < Constants.PAGE_SIZE)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishRefreshWithNoMoreData()
                    else
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                } else {
                    // A classifyId that spans two pages becomes a second section here instead of
                    // merging with the earlier one.
                    mAdapter.addData(goods)
                    if (it.data?.size ?: 0 < Constants.PAGE_SIZE)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishLoadMoreWithNoMoreData()
                    else
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            } else {
                if (page == 1)
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .finishRefresh(false)
                else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .finishLoadMore(false)
                    // Undoes the increment from the load-more listener, so the next attempt asks
                    // for the same page again.
                    page -= 1
                }
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener {
                page = 1
                // The location is read from the host activity under "lonLat", with an empty
                // default.
                specialShopViewModel.queryGoodsLists(type,specialType,activity!!.getString("lonLat",""),page)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener {
                page++
                specialShopViewModel.queryGoodsLists(type,specialType,activity!!.getString("lonLat",""),page)
            }
    }

    override fun lazyLoad() {
        // autoRefresh triggers the refresh listener, so the first data load happens only when the
        // page is first shown lazily.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    companion object{
        /**
         * The first parameter is saved under "specialType" and the second under "type".
         */
        fun newInstance(specialType:Int,type:Int)=SpecialShopFragment().apply {
            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putInt("specialType",specialType)
            arguments = bundle
        }
    }
}
