/*
 * Shows the user's score and a paged list of score records, and opens a rules page on demand. Both
 * data streams are ProfileViewModel LiveData observed here. The refresh layout's listeners set
 * page and request that page, and the list observer reads page to decide whether to replace or
 * append rows and how to close the refresh or load-more state. The observers are registered before
 * autoRefresh so that the first page's result is handled.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ScoreAdapter
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_integral_details.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 积分详情
 */
class IntegralDetailsActivity(@LayoutRes private val layoutResId: Int = R.layout.activity_integral_details) : BaseActivity() {

    private val personalViewModel: ProfileViewModel by lazy {
        ViewModelProviders.of(this@IntegralDetailsActivity).get(ProfileViewModel::class.java)
    }
    private val score by lazy {
        // A missing or empty extra shows 0. A non-numeric value makes toInt throw when the field
        // is first read in onCreate.
        intent.getStringExtra("score").orEmpty().ifEmpty { "0" }.toInt()
    }
    private val scoreAdapter by lazy {
        ScoreAdapter()
    }
    private var page = 1

    /**
     * Android creates activities through the no-argument constructor that Kotlin generates when
     * every parameter has a default, so this normally returns activity_integral_details.
     */
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        iv_explain.setOnClickListener {
            // The loading indicator is dismissed by the pointsRulesModel observer, whatever the
            // result status.
            showLoading()
            personalViewModel.queryPointsRules()
        }

        tv_score.text = score.toString()

        rv_score.adapter = scoreAdapter
        rv_score.layoutManager = LinearLayoutManager(rv_score.context)

        personalViewModel.pointsRulesModel.observe(this@IntegralDetailsActivity, Observer {
            dismissLoading()
            when (it.status) {
                Constants.RESPONSE_OK -> startActivity<WebViewActivity>("title" to "积分规则说明","content" to it.data )
                else -> toast(it.msg.orEmpty())
            }
        })

        personalViewModel.scoreListModel.observe(this@IntegralDetailsActivity, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    smartRefreshLayout.finishRefresh(true)
                    if (page == 1) {//刷新
                        scoreAdapter.setNewData(it.data?.list)
                        // A page shorter than PAGE_SIZE ends paging, e.g. with a page size of 10 a
                        // reply of 7 rows disables further load-more.
                        if ((it.data?.list?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {//加载更多
                        smartRefreshLayout.finishLoadMore(true)
                        scoreAdapter.addData(it.data?.list ?: mutableListOf())
                        if ((it.data?.list?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    }else{
                        smartRefreshLayout.finishLoadMore(false)
                        // Rolls back the increment made by the load-more listener, so the next
                        // attempt requests the same page again.
                        page--
                    }
                }
            }
        })

        smartRefreshLayout.setOnRefreshListener {
            page = 1
            personalViewModel.getScoreList(page, Constants.PAGE_SIZE)
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request, because the observer reads page to tell a refresh
            // from a load-more.
            page++
            personalViewModel.getScoreList(page, Constants.PAGE_SIZE)
        }
        smartRefreshLayout.autoRefresh()
    }

}
