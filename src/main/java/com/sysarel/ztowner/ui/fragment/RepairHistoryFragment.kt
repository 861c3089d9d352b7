/*
 * Shows the paged repair-record list for the type given to newInstance, and opens
 * RepairInfoActivity with a record's id when it is tapped. Refresh and load-more gestures set or
 * raise page and call RepairViewModel.repairs with that type. The repairsModel observer reads page
 * to replace or append rows and to close the matching refresh or load-more state. lazyLoad starts
 * the first request through autoRefresh.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.RepairHistoryAdapter
import com.sysarel.ztowner.ui.activity.RepairHistoryActivity
import com.sysarel.ztowner.ui.activity.RepairInfoActivity
import com.sysarel.ztowner.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.fragment_repair_history.*
import org.jetbrains.anko.internals.AnkoInternals

class RepairHistoryFragment : LazyLoadFragment() {
    companion object {
        fun newInstance(type: Int): RepairHistoryFragment {
            val fragment = RepairHistoryFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val repairViewModel: RepairViewModel by lazy { ViewModelProviders.of(this).get(RepairViewModel::class.java) }
    private val repairHistoryAdapter: RepairHistoryAdapter by lazy { RepairHistoryAdapter() }
    private var page = 1
    /**
     * Read once from arguments, and 0 when there are none. It is passed to every repairs call and
     * decides whether the host activity is told to reload.
     */
    private val type:Int by lazy {
        arguments?.getInt("type")?:0
    }
    

    override fun getLayoutResId(): Int {
        return R.layout.fragment_repair_history
    }

    override fun initPrepare() {
        requireView().findViewById<RecyclerView>(R.id.rv_history).apply {
            adapter = repairHistoryAdapter
            layoutManager = LinearLayoutManager(context)
        }
        repairHistoryAdapter.setOnItemClickListener { _, _, pos ->
            AnkoInternals.internalStartActivity(requireActivity(), RepairInfoActivity::class.java, arrayOf("id" to repairHistoryAdapter.data[pos].id))
        }
        // When page is 1 the response answers a refresh, and any larger page answers a load-more.
        // A failed load-more steps page back, so the same page is asked for again next time.
        repairViewModel.repairsModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                //请求成功
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    repairHistoryAdapter.setNewData(it.data)
                    // Fewer rows than PAGE_SIZE, or a null list, marks this as the last page and
                    // turns load-more off.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                    // Only the type 3 list, and only after a successful page-1 load, calls
                    // loadData on its host. If the host is not a RepairHistoryActivity, the as?
                    // cast gives null and nothing runs.
                    if (type==3){
                        (activity as? RepairHistoryActivity)?.loadData()
                    }

                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    repairHistoryAdapter.addData(it.data ?: emptyList())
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
            // Resetting to 1 makes the observer replace the whole list with the reply.
            page = 1
            repairViewModel.repairs(type, page, Constants.PAGE_SIZE)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // page is raised before the request, so the observer appends the reply.
            page++
            repairViewModel.repairs(type, page, Constants.PAGE_SIZE)
        }
    }

    override fun lazyLoad() {
        smartRefreshLayout.autoRefresh()
    }
}
