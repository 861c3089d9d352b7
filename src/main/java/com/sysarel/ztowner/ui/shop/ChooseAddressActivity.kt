/*
 * Shows a paged list of the user's addresses, lets the user pick one, make it the default, delete
 * or edit it, and hands the picked address back to the caller when leaving. Pull-to-refresh and
 * load-more call queryUserAddress, and the addressModel observer fills the adapter. Setting the
 * default and deleting go through the view model, and their results come back through the
 * defaultModel and delModel observers. mAdapter.checkId holds the current pick, and clickPosition
 * carries the row to delete from the dialog to the delete result. The observers are registered
 * before the first autoRefresh.
 */
package com.sysarel.ztowner.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ChooseAddressAdapter
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_address_list.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class ChooseAddressActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_address_list

    /**
     * checkId on this adapter is the id of the selected address, and 0 means nothing is selected.
     */
    internal val mAdapter: ChooseAddressAdapter = ChooseAddressAdapter()
    internal val shopOrderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }

    /**
     * Page numbers start at 1. Load-more raises the page before the request, and a failed load
     * lowers it again.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        rv_address.layoutManager = LinearLayoutManager(this)
        rv_address.adapter = mAdapter

        // Tapping a row only changes the local selection. The server default changes only when
        // tv_default is pressed.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.checkId = mAdapter.data[position].id
            mAdapter.notifyDataSetChanged()
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_del -> {
                    AlertDialog.newInstance("温馨提示", "是否确认删除该地址？", "再想想", "确认")
                            .apply {
                                callback = { value ->
                                    if (value == 1) {
                                        // The delete result arrives later through delModel, which
                                        // removes the row at this saved position.
                                        clickPosition = position
                                        shopOrderViewModel.delUserAddress(mAdapter.data[position].id)
                                    }
                                }
                            }.showDialog(supportFragmentManager)
                }
                R.id.tv_edt -> {
                    // Add and edit both use request code 1. onActivityResult does not check the
                    // code and reloads the list on any RESULT_OK.
                    startActivityForResult<AddAddressActivity>(1, "address" to adapter.data[position])
                }
            }
        }

        tv_default.setOnClickListener {
            if (mAdapter.checkId == 0) {
                toast("请选择一个地址")
            } else {
                // The defaultModel observer dismisses this loading indicator.
                showLoading()
                shopOrderViewModel.setDefault(mAdapter.checkId)
            }
        }

        tv_add.setOnClickListener {
            startActivityForResult<AddAddressActivity>(1)
        }

        smartRefreshLayout.setOnRefreshListener {
            page = 1
            shopOrderViewModel.queryUserAddress(page, Constants.PAGE_SIZE)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            shopOrderViewModel.queryUserAddress(page, Constants.PAGE_SIZE)
        }

        shopOrderViewModel.addressModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    // On the first page the selection is reset to the row whose isDefault is 1, or
                    // to 0 if there is none. Any earlier pick is dropped.
                    mAdapter.checkId = it.data?.filter { it.isDefault == 1 }?.firstOrNull()?.id
                            ?: 0
                    mAdapter.setNewData(it.data)
                    // A short page ends paging. For example, if the page size is 10 and 3 rows
                    // come back, no further load-more is offered.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishRefreshWithNoMoreData()
                    else smartRefreshLayout.finishRefresh()
                } else {
                    mAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    else smartRefreshLayout.finishLoadMore()
                }
            } else {
                toast(it.msg ?: "获取失败")
                if (page == 1) smartRefreshLayout.finishRefresh(false)
                else {
                    smartRefreshLayout.finishLoadMore(false)
                    // Lowering the page makes the next load-more ask for the same page again.
                    page--
                }
            }
        })

        shopOrderViewModel.defaultModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The server change is mirrored locally: only the checked row gets isDefault 1,
                // and every other loaded row gets 0.
                mAdapter.data.forEach {
                    it.isDefault = if (it.id == mAdapter.checkId) 1 else 0
                }
                mAdapter.notifyDataSetChanged()
            } else toast(it.msg ?: "设置失败")
        })

        shopOrderViewModel.delModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                mAdapter.remove(clickPosition)
            } else toast(it.msg ?: "删除失败")
        })

        // Starts the first load through the refresh listener, which resets the page to 1.
        smartRefreshLayout.autoRefresh()
    }

    override fun onBackPressed() {
        if (mAdapter.checkId != 0) {
            val intent = Intent()
            // The extra is null if the checked id is not among the loaded rows.
            intent.putExtra("address", mAdapter.data.filter { it.id == mAdapter.checkId }.firstOrNull())
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    var clickPosition = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            // Reloads from page 1 so that an added or edited address appears.
            smartRefreshLayout.autoRefresh()
        }
    }

}
