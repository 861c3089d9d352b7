/*
 * Shows the payment screen for one or more shop orders, using intent extras for the order numbers,
 * amount, points and the isSelf flag. Unless isSelf is set, it loads the user's addresses through
 * ShopOrderViewModel, and the address can also be replaced from ChooseAddressActivity. Pressing
 * pay sends the comma-joined order numbers, payment type and addressId to the WeChat or Alipay
 * call on the view model. Results come back through LiveData observers and, for WeChat, a local
 * broadcast; a success opens PayResultActivity. The receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.sysarel.ztowner.ui.shop

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.AddressBean
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_pay_order.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class GoodsPayActivity : BaseActivity() {
    /**
     * When true, the address card is hidden, no address query runs, and pay no longer requires an
     * address.
     */
    private val isSelf:Boolean by lazy { intent.getBooleanExtra("isSelf",false) }
    private val orderNums:ArrayList<String>? by lazy { intent.getStringArrayListExtra("orderNum") }
    private val orderViewModel:ShopOrderViewModel by lazy { ViewModelProviders.of(this).get(ShopOrderViewModel::class.java) }

    /**
     * Set from the default address or from the chooser result; while null, pay is refused unless
     * isSelf.
     */
    var addressId:Int ?= null
    //支付方式 1微信支付 2支付宝支付
    var paymentType = 2

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<ConstraintLayout>(R.id.cl_address).visibility = if (isSelf) View.GONE else View.VISIBLE
        val money = intent.getStringExtra("money")
        // A missing amount falls back to "0" and shows ¥0.00, while "12.5" becomes ¥12.50.
        tv_money.text = String.format("¥%.2f",(money?:"0").toDouble())
        tv_score.text = String.format("%s积分",intent.getStringExtra("score")?:"0")

        tv_ali.isSelected = true

        // Uses only the first address with isDefault == 1, so an empty list or one with no default
        // leaves addressId null until the user picks an address.
        orderViewModel.addressModel.observe(this, Observer {
            dismissLoading()
            if (it.status == 200) {
                val list = it.data
                if (list.isNullOrEmpty()) {
                    return@Observer
                }
                val temp = list.filter {
                    it.isDefault == 1
                }.firstOrNull()?:return@Observer
                addressId = temp.id
                tv_name.text = String.format("收货人：%s",temp.recipientName)
                tv_phone.text = temp.recipientPhone
                tv_address.text = String.format("收货地址：%s",temp.address)
            }
        })
        orderViewModel.paymentByWxModel.observe(this, Observer {
            dismissLoading()
            when(it.status) {
                200 -> {
                }
            }
        })
        orderViewModel.paymentByZfbModel.observe(this, Observer {
            dismissLoading()
            if (it.status == 200) {
                // The resultStatus entry of the returned map decides the outcome: "9000" opens the
                // result page, "6001" shows a cancel toast, and any other value shows a failure
                // toast.
                when (it.data?.get("resultStatus")) {
                    "9000" -> paySuc()
                    "6001" -> toast("支付取消")
                    else -> toast("支付失败")
                }
            }else {
                toast(it.msg ?: "")
            }
        })

        if (!isSelf) {
            showLoading()
            orderViewModel.queryUserAddress()
        }
        findViewById<ConstraintLayout>(R.id.cl_address).setOnClickListener {
            startActivityForResult<ChooseAddressActivity>(1)
        }
        tv_ali.setOnClickListener {
            paymentType = 2
            tv_ali.isSelected = true
            tv_wx.isSelected = false
        }
        tv_wx.setOnClickListener {
            paymentType = 1
            tv_ali.isSelected = false
            tv_wx.isSelected = true
        }
        tv_pay.setOnClickListener {
            if (addressId == null && !isSelf) {
                toast("请选择收货地址")
                return@setOnClickListener
            }
            showLoading()

            // For example, ["A1","B2"] is sent as "A1,B2", and a missing list is sent as an empty
            // string.
            val idsStr = orderNums?.joinToString(",") { it } ?:""
            if (paymentType == 1) {
                orderViewModel.paymentByWx(this,idsStr,paymentType,addressId)
            }else {
                orderViewModel.paymentByZfb(this,idsStr,paymentType,addressId)
            }
        }

        // WeChat success is handled here through this local broadcast action, not through the
        // paymentByWx observer.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(p0: Context?, p1: Intent?) {
                when(p1?.action) {
                    "action_wei_xin_pau_suc" -> {
                        paySuc()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_wei_xin_pau_suc")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!,intentFilter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the chooser started from the address card, and any other result
        // leaves the current address unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val temp = getSerializableExtra("address") as AddressBean
                tv_name.text = String.format("收货人：%s",temp.recipientName)
                tv_phone.text = temp.recipientPhone
                tv_address.text = String.format("收货地址：%s",temp.address)
                addressId = temp.id
            }

        }
    }
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private var broadcastReceiver: BroadcastReceiver ?= null

    fun paySuc() {
        startActivity<PayResultActivity>()
    }

    override fun onBackPressed() {
        // Only callback value 1 runs the real back navigation, and any other value keeps the user
        // on this screen.
        AlertDialog.newInstance("温馨提示","您的订单15分钟内未支付将被取消，请尽快完成支付。","继续支付","确认离开").apply {
            this.setCallback {
                if (it == 1) {
                    super.onBackPressed()
                }
            }
            showDialog(supportFragmentManager)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastReceiver?.apply {
            LocalBroadcastManager.getInstance(this@GoodsPayActivity).unregisterReceiver(this)
        }
    }
}
