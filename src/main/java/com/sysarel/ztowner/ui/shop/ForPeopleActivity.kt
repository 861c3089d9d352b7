/*
 * Shows a paged, searchable list of shops from SpecialShopViewModel.queryBMService inside a
 * SmartRefreshLayout. A refresh resets page to 1 and a load-more increments it, and both send the
 * saved "lonLat" string and the current name filter. One observer handles every response and uses
 * page to decide whether to replace or append the list and which finish call to make. Tapping an
 * item opens its HTML content in WebViewActivity or its link in an external browser, depending on
 * the item's flags.
 */
package com.sysarel.ztowner.ui.shop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ForPeopleShopAdapter
import com.sysarel.ztowner.ui.activity.WebViewActivity
import com.sysarel.ztowner.ui.viewmodel.SpecialShopViewModel

import kotlinx.android.synthetic.main.activity_for_people.*

import org.jetbrains.anko.startActivity

class ForPeopleActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_for_people
    private val specialShopViewModel by lazy {
        ViewModelProviders.of(this).get(SpecialShopViewModel::class.java)
    }
    /**
     * Page of the latest request; the observer treats 1 as a refresh.
     */
    private var page = 1
    private val mAdapter = ForPeopleShopAdapter()
    /**
     * Keyword sent with each query; null means no filter.
     */
    private var name:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_shop.adapter = mAdapter
        rv_shop.layoutManager = LinearLayoutManager(rv_shop.context)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val shopBean = mAdapter.data[position]
            // Items whose isUrl is not 1, or whose urlType is neither 1 nor 2, do nothing when
            // tapped.
            if (shopBean.isUrl==1){
                when(shopBean.urlType){
                    1->{//内容图文
                        startActivity<WebViewActivity>(
                            "content" to shopBean.content,
                            "title" to "详情"
                        )
                    }
                    2->{//跳转url
                        // Only links starting with "http", which includes https, are opened; other
                        // links are ignored.
                        if (shopBean.urlHtml.startsWith("http")){
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(shopBean.urlHtml)
                            startActivity(intent)
                        }

                    }
                }
            }
        }
        specialShopViewModel.serviceModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        mAdapter.setNewData(it.data)
                        // A page shorter than PAGE_SIZE is taken as the last one, so loading more
                        // is switched off. For example, with a PAGE_SIZE of 10, a first page of 7
                        // items finishes with no more data.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            smartRefreshLayout.finishRefresh()
                        }
                    } else {
                        // Null data appends nothing and counts as size 0, which ends paging.
                        mAdapter.addData(it.data ?: listOf())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            smartRefreshLayout.finishLoadMore()
                        }
                    }
                }
                else -> {
                    // After a failed load-more, page is rolled back so the next attempt asks for
                    // the same page again. For example, if page 3 fails, page returns to 2 and the
                    // next load-more requests 3.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        page--
                    }
                    Toast.makeText(this, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // The current name is kept across refreshes, so a search stays in effect when the user
        // pulls to refresh.
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            specialShopViewModel.queryBMService(getString("lonLat", ""), page, name)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request; the observer's error branch undoes it.
            page++
            specialShopViewModel.queryBMService(getString("lonLat", ""), page, name)
        }
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId==EditorInfo.IME_ACTION_SEARCH){
                val keyword = edt_search.text.toString()
                // An empty box clears the filter by sending null rather than an empty string.
                name = if (keyword.isEmpty()){
                    null
                }else{
                    keyword
                }
                // autoRefresh runs the refresh listener, which resets page and queries with the
                // new name.
                smartRefreshLayout.autoRefresh()
                hideKeyboard(edt_search.windowToken)
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        // The first load goes through the same refresh path as a manual pull.
        smartRefreshLayout.autoRefresh()
    }
}
