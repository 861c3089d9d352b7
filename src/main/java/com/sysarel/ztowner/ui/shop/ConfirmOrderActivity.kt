/*
 * Shows a checkout screen for cart items grouped by store, which arrive in the "list" extra, and
 * shows the starting total and points from the "money" and "score" extras. Tapping a store row or
 * the coupon row opens ShopCouponActivity for a result. onActivityResult saves the chosen coupon
 * on that store row or on the whole order, then refreshTotalMoney asks ShoppingCarViewModel for a
 * new price, and the price observer rewrites money and score. The pay button submits the same
 * per-store JSON plus the order-wide coupon id. On success it marks the cart as changed, opens
 * GoodsPayActivity and closes.
 */
package com.sysarel.ztowner.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.OrderConfirmAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CarGoods
import com.sysarel.ztowner.entity.CouponBean
import com.sysarel.ztowner.entity.ShopCarJsonParam
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.ui.viewmodel.ShoppingCarViewModel
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class ConfirmOrderActivity : BaseActivity() {

    /**
     * The cast runs on first access in onCreate and throws if the "list" extra is missing or of
     * another type.
     */
    private val list by lazy { intent.getSerializableExtra("list") as ArrayList<ShoppingCarItem> }
    /**
     * Holds the order-wide coupon picked through request code 0. While it is null, the price and
     * submit calls get a null coupon id.
     */
    private var coupon: CouponBean? = null
    private val mAdapter = OrderConfirmAdapter()
    private val shoppingCarViewModel by lazy {
        ViewModelProviders.of(this).get(
            ShoppingCarViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_order_confirm


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // Falls back to "0" when the caller sent no amount. Each successful price query overwrites
        // both values, and they are then passed on to GoodsPayActivity.
        money = intent.getStringExtra("money") ?: "0"
        score = intent.getStringExtra("score") ?: "0"
        tv_money.text = String.format("合计：%s元\n积分：%s积分", money, score)

        rv_shop.layoutManager = LinearLayoutManager(this)
        rv_shop.adapter = mAdapter
        mAdapter.setNewData(list)
        // Counts units across all stores. For example, one store with quantities 1 and 2 plus
        // another with 3 shows "共6件". toInt throws on a non-numeric number.
        var sum = 0
        list.flatMap {
            it.list
        }.forEach {
            sum += it.number.toInt()
        }
        tv_total.text = "共" + sum + "件"

        // The request code is position + 1, so 0 stays free for the order-wide coupon, and
        // onActivityResult subtracts 1 to find the row again. A store with an empty id is sent as
        // 0.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->  //对单个店铺商品选择优惠券
            val item = mAdapter.data[position] as ShoppingCarItem
            val t = item.list.map {
                CarGoods(
                    it.goodsId.toInt(),
                    it.number.toInt()
                )
            }
            val goodsJson = Gson().toJson(t)
            startActivityForResult<ShopCouponActivity>(
                position + 1,
                "id" to if (item.id.isEmpty()) 0 else item.id.toInt(),
                "json" to goodsJson, "isForPay" to true
            )
        }

        // Sends the goods of every store together, with store id 0.
        ll_coupon.setOnClickListener { //对当前所有商品选择优惠券
            val t = mAdapter.data.flatMap {
                it.list
            }.map { CarGoods(it.goodsId.toInt(), it.number.toInt()) }
            val goodsJson = Gson().toJson(t)
            startActivityForResult<ShopCouponActivity>(
                0,
                "id" to 0,
                "json" to goodsJson,
                "isForPay" to true
            )
        }

        tv_pay.setOnClickListener {    //提交订单
            showLoading()
            // Builds one entry per store: its id (0 if empty), its delivery flag, its own coupon
            // id or 0, and its goods id and quantity pairs. refreshTotalMoney builds the same
            // shape.
            val param = ArrayList<ShopCarJsonParam>()
            mAdapter.data.forEach {
                param.add(
                    ShopCarJsonParam(
                        if (it.id.isEmpty()) 0 else it.id.toInt(),
                        it.distribution,
                        it.couponBean?.userCouponId ?: 0,
                        it.list.map { CarGoods(it.goodsId.toInt(), it.number.toInt()) }
                    )
                )
            }
            val toJson = Gson().toJson(param)
            shoppingCarViewModel.submitOrder(toJson, coupon?.userCouponId)
        }


        // Only status 200 updates the shown totals. Any other response keeps the previous money
        // and score.
        shoppingCarViewModel.carPriceModel.observe(this, Observer {
            if (it.status == 200) {
                money = it.data?.price ?: "0"
                score = it.data?.integral ?: "0"
                tv_money.text = String.format("合计：%s元\n积分：%s积分", money, score)
            }
        })

        shoppingCarViewModel.submitModel.observe(this, Observer {
            // Loading is dismissed for both success and failure.
            dismissLoading()
            if (it.status == 200) {
                OwnerApp.isCarChange = true
                // isSelf is true when at least one store does not use delivery. For example, 3
                // stores with 2 on delivery gives true.
                val deliveryCount = mAdapter.data.filter { it.distribution }.size
                startActivity<GoodsPayActivity>(
                    "isSelf" to (deliveryCount!=mAdapter.data.size),
                    "money" to money,
                    "score" to score,
                    "orderNum" to it.data
                )
                finish()
            } else {
                // Shows a fixed failure text when the response has no message.
                toast(if (it.msg == null) "提交失败" else it.msg!!)
            }
        })
    }

    /**
     * Rebuilds the payload from the adapter's current rows, so a per-store coupon set in
     * onActivityResult is included.
     */
    private fun refreshTotalMoney() {
        val param = ArrayList<ShopCarJsonParam>()
        mAdapter.data.forEach {
            param.add(
                ShopCarJsonParam(
                    if (it.id.isEmpty()) 0 else it.id.toInt(),
                    it.distribution,
                    it.couponBean?.userCouponId ?: 0,
                    it.list.map { CarGoods(it.goodsId.toInt(), it.number.toInt()) }
                )
            )
        }
        val toJson = Gson().toJson(param)
        shoppingCarViewModel.queryShoppingCarPrice(toJson, coupon?.userCouponId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result leaves coupons and totals unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 0) {
                coupon = data.getSerializableExtra("coupon") as CouponBean
                tv_coupon_name.visibility = View.VISIBLE
                tv_coupon_name.text =
                    if (coupon?.couponType == 0)
                        String.format("满%s减%s", coupon?.fullPayMoney, coupon?.money)
                    else
                        String.format("%s折", coupon?.money)
                // A missing orderDiscount shows as 0.0, and the value is formatted to two
                // decimals, so 5.0 shows "-¥5.00".
                val disMoney = coupon?.orderDiscount ?: 0.0
                tv_discount.text = String.format("-¥%.2f", disMoney)
            } else {
                // Maps the request code back to its store row, so code 3 means row 2.
                val carItem = mAdapter.data[requestCode - 1]
                carItem.couponBean = data.getSerializableExtra("coupon") as CouponBean
                mAdapter.notifyItemChanged(requestCode - 1)
            }
            refreshTotalMoney()
        }
    }

    /**
     * Shared by onCreate, the price observer and the submit observer. onCreate replaces the empty
     * starting values.
     */
    var money = ""
    var score = ""
}
