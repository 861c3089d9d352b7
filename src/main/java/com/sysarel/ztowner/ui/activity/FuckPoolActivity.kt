/*
 * Lists pages of entries fetched by FuckViewModel.queryMyFeedback for the propertyId of the
 * HouseEntity passed in the "house" extra. Refresh sets page to 1, load-more increments it, and
 * the fuckModel observer uses that counter to choose between replacing and appending. A failure
 * marks the refresh or load-more as unsuccessful and shows a toast with the response message or a
 * fallback text. The add button opens AddFuckActivity for a result, and an OK result reloads from
 * page 1. Tapping a row passes the whole item to FuckPoolDetailActivity.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.FuckPoolAdapter
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.viewmodel.FuckViewModel
import kotlinx.android.synthetic.main.activity_fuck_pool.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class FuckPoolActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_fuck_pool
    }

    private val fuckViewModel:FuckViewModel by lazy { ViewModelProviders.of(this).get(FuckViewModel::class.java)}
    /**
     * Read lazily on first use, once the intent is available. It is null when the extra is absent,
     * and queries then fall back to propertyId "0".
     */
    private val house:HouseEntity? by lazy { intent.getParcelableExtra<HouseEntity>("house")}
    private var page = 1

    private val mAdapter = FuckPoolAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_fuck_pool.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        iv_add.setOnClickListener {
            // Request code 1 is sent, but onActivityResult checks only the result code, not this
            // code.
            startActivityForResult<AddFuckActivity>(1,"house" to house)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<FuckPoolDetailActivity>("data" to mAdapter.data[position])
        }

        fuckViewModel.fuckModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK){
                if (page == 1) {
                    mAdapter.setNewData(it.data)
                    // A short first page closes the refresh in the no-more-data state, so
                    // load-more is not offered. With a null list the size is treated as 0.
                    if (it.data?.size ?:0 < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishRefresh()
                    }
                } else {
                    mAdapter.addData(it.data ?: emptyList())
                    if (it.data?.size ?:0 < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            }else{
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // Undo the increment made by the load-more listener so a retry requests the
                    // same page.
                    page--
                }
                Toast.makeText(this,it.msg ?: "获取失败",Toast.LENGTH_SHORT).show()
            }
        })

        smartRefreshLayout.setOnRefreshListener {
            page = 1
            fuckViewModel.queryMyFeedback(house?.propertyId ?: "0",page)
        }

        smartRefreshLayout.setOnLoadMoreListener {
            page += 1
            fuckViewModel.queryMyFeedback(house?.propertyId ?: "0",page)
        }

        smartRefreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads from page 1 through the refresh listener, so a newly added entry
        // shows up in the list.
        if (resultCode == Activity.RESULT_OK){
            smartRefreshLayout.autoRefresh()
        }
    }
}
