/*
 * Shows one shop's coupons in a pull-to-refresh list and lets the user claim them, or pick one to
 * return when opened for payment. Values from the Intent drive ShopInfoViewModel requests, and its
 * couponModel and gotModel LiveData feed results back into the adapter. Tapping a child view of a
 * row starts a claim, and its index is kept in clickPosition so the claim result can update that
 * row. Observers and the refresh listener are set before autoRefresh so the first load is handled.
 */
package com.sysarel.ztowner.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ShopCouponAdapter
import com.sysarel.ztowner.ui.viewmodel.ShopInfoViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ShopCouponActivity : BaseActivity() {
    /**
     * Falls back to 0 when the caller passes no "id" extra.
     */
    private val shopId by lazy { intent.getIntExtra("id",0) }
    private val json by lazy { intent.getStringExtra("json") }
    private val isForPay by lazy { intent.getBooleanExtra("isForPay",false) }
    private val couponAdapter by lazy { ShopCouponAdapter() }
    private val shopInfoViewModel:ShopInfoViewModel by lazy { ViewModelProviders.of(this).get(ShopInfoViewModel::class.java) }
    /**
     * Shared by the child-click listener and the gotModel observer; only the latest tapped index
     * is held, so a claim response updates whichever row was tapped last.
     */
    var clickPosition=0
    override fun getLayoutResId(): Int {
        return R.layout.activity_shop_counpon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rvHouses=findViewById<RecyclerView>(R.id.rv_houses)
        rvHouses.adapter=couponAdapter
        rvHouses.layoutManager=LinearLayoutManager(this)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        // Each list result ends the refresh spinner and replaces the whole adapter list.
        shopInfoViewModel.couponModel.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            couponAdapter.setNewData(it.data)
        })

        shopInfoViewModel.gotModel.observe(this, Observer {
            dismissLoading()
            if (it.status==Constants.RESPONSE_OK){
                Toast.makeText(this,"领取成功",Toast.LENGTH_SHORT).show()
                // Marks the row as received locally rather than reloading the list.
                couponAdapter.data[clickPosition].receive=1
                couponAdapter.notifyItemChanged(clickPosition)
            }else{
                Toast.makeText(this,it.msg!!,Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // Payment mode queries the user's coupons with the passed json; otherwise the shop's
            // coupons are queried by id.
            if (isForPay){
                shopInfoViewModel.queryUserCoupon(shopId,json)
            }else{
                shopInfoViewModel.queryShopCoupon(shopId)
            }
        }

        // Triggers the refresh listener above, so the list loads on open without a pull.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        couponAdapter.setOnItemChildClickListener { adapter, view, position ->
            showLoading()
            clickPosition=position
            shopInfoViewModel.receiveCoupon(shopId,couponAdapter.data[position].id)
        }
        // When picking a coupon for payment, the tapped coupon is returned to the caller
        if (isForPay){
            couponAdapter.setOnItemClickListener { adapter, view, position ->
                var intent=Intent()
                intent.putExtra("coupon",couponAdapter.data[position])
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
}
