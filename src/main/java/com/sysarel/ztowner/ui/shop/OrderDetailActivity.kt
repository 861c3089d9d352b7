/*
 * Displays one shop order fetched by its order number and offers the actions its state allows.
 * onCreate registers observers on five view-model results, shows the loading indicator and
 * requests the order. The order observer fills the views, records shopId and state, and relabels
 * the two action buttons. onClick picks an action from the clicked button's label, usually behind
 * a confirmation dialog. The matching observer then closes the screen, shows a message or
 * re-queries the order, while shopId, state, the cached phone numbers and the countdown timer are
 * shared between these callbacks.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.TipDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.OrderDetailGoodsAdapter
import com.sysarel.ztowner.dialog.ServiceDialog
import com.sysarel.ztowner.entity.OrderGoodsBean
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class OrderDetailActivity : BaseActivity(), View.OnClickListener {
    private val orderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }
    /**
     * Read lazily from the launching intent and passed unchanged to every view-model request and
     * to the screens opened from here.
     */
    private val orderNo by lazy { intent.getStringExtra("orderNo") }
    /**
     * Forwarded with the query, cancel, delete and evaluate calls; falls back to 1 when the intent
     * carries no "type" extra.
     */
    private val type: Int by lazy { intent.getIntExtra("type", 1) }
    /**
     * Both start at 0 and are overwritten each time order info arrives; shopId feeds the phone
     * lookup and state decides which cancel message onClick shows.
     */
    private var shopId = 0
    private var state = 0
    /**
     * Payment countdown, created only for unpaid orders that still have time left; cancelled in
     * onDestroy.
     */
    private var timer: CountDownTimer? = null
    /**
     * Cached after the first successful lookup so later taps on tv_service open the dialog without
     * a new request; while both stay empty, every tap queries again.
     */
    private var shopPhone = ""
    private var platformPhone = ""
    val mAdapter = OrderDetailGoodsAdapter()
    override fun getLayoutResId() = R.layout.activity_order_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        rv_goods.layoutManager = LinearLayoutManager(this)
        rv_goods.adapter = mAdapter

        // Every successful response rebuilds the screen, which is also how the screen refreshes
        // after a state change.
        orderViewModel.orderInfoModel.observe(this, Observer {
            dismissLoading()
            if (Constants.RESPONSE_OK == it.status) {
                it.data?.let { bean ->
                    shopId = bean.shopId
                    state = bean.state
                    // Name and phone share the first line, four spaces apart, with the address on
                    // the line below.
                    tv_address.text = String.format("%s    %s\n%s", bean.userName, bean.phone, bean.address)
                    tv_num.text = bean.orderNo
                    tv_time.text = bean.insertTime
                    tv_way.text = if (bean.freightWay == 1) "送货上门" else "自提"
                    // %.2f always shows two decimals, e.g. a payMoney of 12.5 becomes ¥12.50.
                    tv_price.text = String.format("¥%.2f", bean.payMoney)
                    tv_score.text = String.format("%d积分", bean.payIntegral)
                    tv_send_money.text = String.format("¥%.2f", bean.freightMoney)
                    // The goods arrive as a JSON string; the TypeToken subclass keeps the
                    // List<OrderGoodsBean> element type that generic erasure would otherwise lose,
                    // so Gson builds OrderGoodsBean objects.
                    val listType = object : TypeToken<List<OrderGoodsBean>>() {}.type
                    val goods = Gson().fromJson<List<OrderGoodsBean>>(bean.goods, listType)
                    mAdapter.setNewData(goods)
                    mAdapter.notifyDataSetChanged()
                    // Each state sets the header colour, label, icon and visible action buttons,
                    // and gives the buttons the labels that onClick later matches on.
                    when (bean.state) {
                        0 -> {
                            cl_bg.backgroundColorResource = R.color.colorAccent
                            tv_state.text = "待支付"
                            tv_grey.visibility = View.VISIBLE
                            tv_timer.visibility = View.VISIBLE
                            tv_orange.visibility = View.VISIBLE
                            iv_state.setImageResource(R.mipmap.order_unpay)
                            // payment deadline: 15 minutes after the order was placed
                            val stopTime = TimeHelper.parseTime(bean.insertTime) + 15 * 60 * 1000
                            // Remaining time in milliseconds; when the deadline has already
                            // passed, no timer is started and zero is shown instead.
                            val offset = stopTime - System.currentTimeMillis()
                            if (offset > 0) {
                                timer = object : CountDownTimer(offset, 1000) {
                                    override fun onFinish() {
                                        tv_timer.text = "剩余0分0秒"
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        // Integer division gives whole minutes and the leftover
                                        // seconds, e.g. 125000 ms left shows 剩余2分5秒.
                                        tv_timer.text = String.format("剩余%d分%d秒", millisUntilFinished / 60 / 1000, (millisUntilFinished / 1000) % 60)
                                    }

                                }.start()
                            } else {
                                tv_timer.text = "剩余0分0秒"
                            }
                        }
                        // States 1 and 2 share one layout; onClick still tells them apart through
                        // the stored state.
                        1, 2 -> {
                            cl_bg.backgroundColorResource = R.color.colorAccent
                            tv_state.text = "进行中"
                            tv_progress.text = "该订单正在“派送中”，点击查看详情动态信息"
                            tv_progress.visibility = View.VISIBLE
                            line1.visibility = View.VISIBLE
                            iv_state.setImageResource(R.mipmap.order_going)
                            tv_timer.visibility = View.GONE
                            tv_orange.visibility = View.GONE
                            tv_grey.visibility = View.VISIBLE
                        }
                        3 -> {
                            cl_bg.backgroundColorResource = R.color.bg_disable
                            tv_state.text = "已送达"
                            tv_progress.text = "该订单正在“已完成”，点击查看详情动态信息"
                            tv_progress.visibility = View.VISIBLE
                            line1.visibility = View.VISIBLE
                            tv_service.visibility = View.VISIBLE
                            iv_state.setImageResource(0)
                            tv_timer.visibility = View.GONE
                            tv_orange.visibility = View.VISIBLE
                            tv_grey.visibility = View.GONE
                            tv_orange.text = "确认收货"
                        }
                        4 -> {
                            cl_bg.backgroundColorResource = R.color.colorAccent
                            tv_state.text = "待评价"
                            tv_progress.text = "该订单正在“派送中”，点击查看详情动态信息"
                            tv_progress.visibility = View.VISIBLE
                            line1.visibility = View.VISIBLE
                            iv_state.setImageResource(R.mipmap.order_un_eva)
                            tv_orange.visibility = View.VISIBLE
                            tv_grey.visibility = View.GONE
                            tv_orange.text = "去评价"
                        }
                        5 -> {
                            cl_bg.backgroundColorResource = R.color.bg_disable
                            tv_state.text = "已完成"
                            tv_progress.text = "该订单正在“已完成”，点击查看详情动态信息"
                            tv_progress.visibility = View.VISIBLE
                            tv_service.visibility = View.VISIBLE
                            line1.visibility = View.VISIBLE
                            iv_state.setImageResource(0)
                            tv_timer.visibility = View.GONE
                            tv_orange.visibility = View.VISIBLE
                            tv_grey.visibility = View.VISIBLE
                            tv_orange.text = "申请售后"
                            tv_grey.text = "删除订单"
                        }
                        6 -> {
                            cl_bg.backgroundColorResource = R.color.colorAccent
                            tv_state.text = "售后"
                            tv_progress.text = "该订单正在“退货退款中”，点击查看详情动态信息"
                            tv_progress.visibility = View.VISIBLE
                            line1.visibility = View.VISIBLE
                            tv_service.visibility = View.VISIBLE
                            iv_state.setImageResource(R.mipmap.order_after)
                            tv_orange.visibility = View.GONE
                            tv_grey.visibility = View.VISIBLE
                            tv_grey.text = "取消申请"
                        }
                    }
                }
            } else {
                toast("获取失败")
            }
        })

        // A successful cancel leaves for the success page; a failure keeps this screen and
        // explains why in a tip dialog, falling back to a fixed text when msg is null.
        orderViewModel.cancelModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                startActivity<CancelSuccessActivity>()
                finish()
            } else {
                TipDialog.newInstance(it.msg ?: "取消失败", "我知道了").showDialog(supportFragmentManager, "tipDialog")
            }
        })

        orderViewModel.delOrderModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                toast("删除成功")
                finish()
            } else {
                toast(it.msg ?: "删除失败")
            }
        })

        // On success the loading indicator stays up because the re-query's order observer
        // dismisses it once the refreshed order arrives; only a failure dismisses it here.
        orderViewModel.stateChangeModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                toast("操作成功")
                orderViewModel.queryOrderInfo(orderNo, type)
            } else {
                dismissLoading()
                toast(it.msg ?: "操作失败")
            }
        })

        orderViewModel.serviceModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Missing numbers become empty strings so the emptiness check in the tv_service
                // listener works on non-null values.
                shopPhone = it.data?.shop ?: ""
                platformPhone = it.data?.sys ?: ""
                ServiceDialog.newInstance(shopPhone, platformPhone).showDialog(supportFragmentManager)
            } else {
                toast(it.msg ?: "获取失败")
            }
        })
        // Observers are registered before the first request so that its result reaches them.
        showLoading()
        orderViewModel.queryOrderInfo(orderNo, type)
        tv_orange.setOnClickListener(this)
        tv_grey.setOnClickListener(this)
        tv_progress.setOnClickListener {
            startActivity<OrderProgressActivity>("orderNo" to orderNo)
        }
        tv_service.setOnClickListener {
            if (shopPhone.isEmpty() && platformPhone.isEmpty()) {
                showLoading()
                orderViewModel.queryPhone(shopId)
            } else {
                ServiceDialog.newInstance(shopPhone, platformPhone).showDialog(supportFragmentManager)
            }
        }

        // position indexes the adapter's current data, which is replaced each time order info
        // arrives.
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<GoodsDetailActivity>("id" to mAdapter.data[position].id)
        }
    }

    /**
     * tv_orange and tv_grey share this listener; because their labels change with the order state,
     * the branch is chosen by label text rather than by view. Text matching no branch does
     * nothing.
     */
    override fun onClick(v: View?) {
        // The cast holds because only TextViews register this listener.
        val text = (v as TextView).text
        if ("取消订单" == text) {
            // State 2 refuses cancellation outright; state 1 only adds a packing warning to the
            // confirmation text.
            if (state == 2) {
                TipDialog.newInstance("抱歉！您的订单正在派送中，当前状态不支持取消！", "我知道了").showDialog(supportFragmentManager, "tipDialog")
            } else {
                val dialog = AlertDialog.newInstance("温馨提示", if (state == 1) "您好！您的订单正在打包中，会很快到达您的手中，是否确认取消？" else "是否确认取消？", "暂不取消", "仍要取消")
                dialog.setCallback {
                    // Only a callback value of 1 sends the request; any other value leaves the
                    // order as it is.
                    if (it == 1) {
                        showLoading()
                        orderViewModel.cancelOrderRefund(orderNo, type)
                    }
                }
                dialog.showDialog(supportFragmentManager)
            }
        } else if ("申请售后" == text) {
            // Opens the after-sale form directly, without a confirmation dialog.
            startActivity<AddAfterActivity>("orderNo" to orderNo)
        } else if ("去评价" == text) {
            startActivity<AddEvaluateActivity>("orderNo" to orderNo, "type" to type)
        } else if ("取消申请" == text) {
            val dialog = AlertDialog.newInstance("温馨提示", "是否确认取消售后申请？", "再想想", "确认")
            dialog.setCallback {
                if (it == 1) {
                    showLoading()
                    orderViewModel.cancelOrderAfterSale(orderNo)
                }
            }
            dialog.showDialog(supportFragmentManager)
        } else if ("确认收货" == text) {
            val dialog = AlertDialog.newInstance("温馨提示", "是否确认收货？", "取消", "确认")
            dialog.setCallback {
                if (it == 1) {
                    showLoading()
                    orderViewModel.confirmReceipt(orderNo)
                }
            }
            dialog.showDialog(supportFragmentManager)
        } else if ("删除订单" == text) {
            val dialog = AlertDialog.newInstance("温馨提示", "是否确认删除订单？", "取消", "确认删除")
            dialog.setCallback {
                if (it == 1) {
                    showLoading()
                    orderViewModel.delOrder(orderNo, type)
                }
            }
            dialog.showDialog(supportFragmentManager)
        }
    }

    override fun onDestroy() {
        // Stops further ticks so onTick no longer writes to the views of a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }
}
