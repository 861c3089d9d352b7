/*
 * Lets the user search goods by name and shows saved search history as tappable chips until a
 * result arrives. SearchViewModel exposes three LiveData streams (history, deleted history and
 * goods list) that drive the views. The observers are registered before querySearchHistory is
 * called at the end of onCreate. Typed searches and chip taps both send the stored "lonLat"
 * string, page 1 and a page size of 1000. A result hides the history group, and nothing in this
 * screen makes it visible again.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.SearchGoodsAdapter
import com.sysarel.ztowner.ui.viewmodel.SearchViewModel

import kotlinx.android.synthetic.main.activity_search_goods.*
import org.jetbrains.anko.startActivity

class SearchGoodsActivity : BaseActivity() {
    override fun getLayoutResId(): Int
        = R.layout.activity_search_goods
    internal val searchViewModel: SearchViewModel by lazy { ViewModelProviders.of(this).get(SearchViewModel::class.java) }
    private val adapter: SearchGoodsAdapter by lazy { SearchGoodsAdapter() }
    private val adapterList = ArrayList<Contact.Friend>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_back.setOnClickListener { finish() }
        iv_clear.setOnClickListener {
            AlertDialog.newInstance("温馨提示", "是否确认清空历史记录？", "再想想", "确认").apply {
                setCallback {
                    // Only callback value 1 deletes the history; any other value leaves it
                    // untouched.
                    if (it == 1) {
                        searchViewModel.delSearchHistory()
                    }
                }
            }.showDialog(supportFragmentManager)
        }
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = adapter
        // The position indexes adapter.data, which setNewData replaces on every goods result.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<GoodsDetailActivity>("id" to adapter.data[position].id)
        }
        searchViewModel.historyModel.observe(this, Observer {
            // The chips are rebuilt from scratch on each emission, so repeated history loads never
            // duplicate them.
            fl_container.removeAllViews()
            if (it.status == Constants.RESPONSE_OK) {
                val list = it.data
                if (null == list || list.isEmpty()) {
                    // The empty hint follows the visibility of the history group
                    tv_his_empty.visibility = gp_his.visibility
                } else {
                    tv_his_empty.visibility = View.GONE
                    for (history in list) {
                        // Inflating with a null parent means the root layout params from the item
                        // layout are dropped, so fl_container's defaults apply.
                        val tv = layoutInflater.inflate(R.layout.item_search_his, null) as TextView
                        tv.text = history.name
                        tv.setOnClickListener {
                            edt_search.setText(history.name)
                            showLoading()
                            // Tapping a chip fills the input box and then runs the same query as
                            // the search button.
                            searchViewModel.queryGoodsList(getString("lonLat", ""), 1, 1000, history.name)
                        }
                        fl_container.addView(tv)
                    }
                }
            } else {
                tv_his_empty.visibility = gp_his.visibility
            }
        })
        searchViewModel.delHistoryModel.observe(this, Observer {
            fl_container.removeAllViews()
            // After a deletion the empty hint is shown directly, without copying gp_his visibility
            // as the history observer does.
            tv_his_empty.visibility = View.VISIBLE
        })
        searchViewModel.goodsListModel.observe(this, Observer {
            // The loading indicator is dismissed on every goods response, successful or not, which
            // pairs with the showLoading call before each query.
            dismissLoading()
            gp_his.visibility = View.GONE
            tv_his_empty.visibility = View.GONE
            rv_search.visibility = View.VISIBLE
            if (it.status == Constants.RESPONSE_OK) {
                adapter.setNewData(it.data)
                val data = it.data
                // With an OK status, only a non-null empty list shows the hint; null data leaves
                // the hint hidden.
                if (null != data && data.isEmpty()) {
                    tv_search_empty.visibility = View.VISIBLE
                } else {
                    tv_search_empty.visibility = View.GONE
                }
            } else {
                tv_search_empty.visibility = View.VISIBLE
            }
        })
        searchViewModel.querySearchHistory()
        tv_search.setOnClickListener {
            val name = edt_search.text.toString()
            // The text is not trimmed, so input made only of spaces counts as non-empty and is
            // sent as the query.
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show()
            } else {
                showLoading()
                searchViewModel.queryGoodsList(getString("lonLat", ""), 1, 1000, name)
            }
        }
    }
}
