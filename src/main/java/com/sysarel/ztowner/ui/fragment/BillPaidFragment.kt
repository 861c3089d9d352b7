/*
 * Shows the paid bills for one house as a paged list in which each year is a header row followed
 * by one row per month. Pull-to-refresh and load-more both call queryBills with the shared page
 * counter. The billsModel observer reads that same counter to decide whether to replace or append
 * rows and which SmartRefreshLayout finish call to make. Tapping a month stores the row position
 * and requests that month's detail, and the monthBillsModel observer then hands the result to the
 * adapter at the stored position.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.BillAdapter
import com.sysarel.ztowner.entity.BillSection
import com.sysarel.ztowner.ui.viewmodel.BillViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 已交
 */
class BillPaidFragment : LazyLoadFragment() {

    private val billAdapter by lazy { BillAdapter(false) }
    /**
     * One-based page number shared by the listeners and the billsModel observer, so it must be set
     * before each queryBills call.
     */
    private var page = 1
    /**
     * Read from the bundle built in newInstance; it falls back to an empty string if no argument
     * was set.
     */
    private val houseId: String by lazy {
        arguments?.getString("houseId") ?: ""
    }

    private val billViewModel: BillViewModel by lazy {
        ViewModelProviders.of(this).get(BillViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bill_paid
    }

    override fun initPrepare() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_fees)
        recyclerView.adapter = billAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The tapped row position is saved in the field so that the later monthBillsModel response
        // is shown under that same row.
        billAdapter.setDetailCallback { pos, month ->
            showLoading()
            position = pos
            billViewModel.queryBillByMonth(houseId, month)
        }

        billViewModel.billsModel.observe(this, androidx.lifecycle.Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // Page 1 means the response answers a refresh, so the list is replaced rather than
                // appended to.
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    // Flattens the response, for example two years with 3 and 2 months become 2
                    // headers plus 5 month rows, which makes 7 rows.
                    val bills = mutableListOf<BillSection>()
                    it.data?.forEach { bill ->
                        bills.add(BillSection(true, bill.year))
                        bill.data.forEach { month ->
                            bills.add(BillSection(month))
                        }
                    }
                    billAdapter.setNewData(bills)
                    // Counts the year groups in the response, not the flattened rows, against
                    // PAGE_SIZE; null data counts as 0 and so ends paging.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    val bills = mutableListOf<BillSection>()
                    it.data?.forEach { bill ->
                        bills.add(BillSection(true, bill.year))
                        bill.data.forEach { month ->
                            bills.add(BillSection(month))
                        }
                    }
                    // Appends after the rows already shown, keeping earlier pages in place.
                    billAdapter.addData(bills)
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    // Undoes the increment made by the load-more listener, so the next load-more
                    // asks for the same page again.
                    page--
                }
            }
        })

        billViewModel.monthBillsModel.observe(this, androidx.lifecycle.Observer {
            // Closes the dialog opened in the detail callback on both success and failure.
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                billAdapter.showDetail(position, it.data)
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            // The second argument stays 1 for both refresh and load-more; only the page changes.
            billViewModel.queryBills(houseId, 1, page)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Incremented before the request so the observer sees a page above 1 and appends the
            // result.
            page++
            billViewModel.queryBills(houseId, 1, page)
        }
    }

    /**
     * Written by the detail callback and read by the monthBillsModel observer.
     */
    private var position: Int = 0

    companion object {
        fun newInstance(houseId: String): BillPaidFragment {
            val fragment = BillPaidFragment()
            val bundle = Bundle()
            bundle.putString("houseId", houseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun lazyLoad() {
        // Triggers the refresh listener, so the first load goes through the page-1 path.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }
}
