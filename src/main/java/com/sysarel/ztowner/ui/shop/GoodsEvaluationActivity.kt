/*
 * Shows a paged list of evaluations for one goods item in one shop, with pull-to-refresh and
 * load-more. The refresh listener resets page to 1 and the load-more listener increments it; both
 * then call queryComment. The evaluationModel observer reads that same page counter to choose
 * between replacing and appending the list and to pick which finish call ends the spinner. The
 * autoRefresh call at the end starts the first load once everything is wired.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.EvaluationAdapter
import com.sysarel.ztowner.ui.viewmodel.GoodsInfoViewModel
import kotlinx.android.synthetic.main.activity_evaluation_list.*

class GoodsEvaluationActivity : BaseActivity() {
    //界面实体
    private val goodsInfoViewModel: GoodsInfoViewModel by lazy {
        ViewModelProviders.of(this).get(GoodsInfoViewModel::class.java)
    }
    // goodsId and shopId default to 0 when the intent lacks the extra.
    private val goodsId: Int by lazy { intent.getIntExtra("goodsId", 0) }
    private val shopId: Int by lazy { intent.getIntExtra("shopId", 0) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_evaluation_list
    }

    // Shared by the listeners and the observer, which assumes page still matches the request that
    // produced the response.
    private var page: Int = 1
    private val mAdapter: EvaluationAdapter = EvaluationAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        rv_evluation.adapter = mAdapter
        rv_evluation.layoutManager = LinearLayoutManager(rv_evluation.context)

        goodsInfoViewModel.apply {
            evaluationModel.observe(this@GoodsEvaluationActivity, Observer {
                when (it.status) {
                    Constants.RESPONSE_OK -> {
                        if (page == 1) {
                            mAdapter.setNewData(it.data)
                            // A short page marks the end: null data counts as 0 items, so 0 or any
                            // size below PAGE_SIZE disables further load-more.
                            if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                                smartRefreshLayout.finishRefreshWithNoMoreData()
                            } else {
                                smartRefreshLayout.finishRefresh()
                            }
                        } else {
                            mAdapter.addData(it.data ?: emptyList())
                            if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                smartRefreshLayout.finishLoadMore()
                            }
                        }
                    }
                    else -> {
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh(false)
                        } else {
                            smartRefreshLayout.finishLoadMore(false)
                            // Undoes the load-more increment so the next load-more asks for the
                            // same failed page again.
                            page--
                        }
                        Toast.makeText(this@GoodsEvaluationActivity, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }

        smartRefreshLayout.setOnRefreshListener {
            page = 1

            goodsInfoViewModel.queryComment(goodsId, shopId, page)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            goodsInfoViewModel.queryComment(goodsId, shopId, page)
        }
        // Runs after both listeners are set, so the triggered refresh goes through the page-1
        // query path.
        smartRefreshLayout.autoRefresh()
    }
}
