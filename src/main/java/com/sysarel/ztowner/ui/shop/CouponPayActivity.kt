/*
 * Lets the user pay for a coupon passed in the launching intent, using WeChat Pay or Alipay. The
 * pay button calls the matching CouponViewModel method, and the result comes back through two
 * LiveData observers. The Alipay observer reads resultStatus itself. WeChat success instead
 * arrives as a local broadcast, caught by a receiver that is registered in onCreate and
 * unregistered in onDestroy. Either success path opens PayResultActivity, and paymentType is
 * shared by the selection toggles and the pay button.
 */
package com.sysarel.ztowner.ui.shop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CouponDetail
import com.sysarel.ztowner.ui.viewmodel.CouponViewModel

import kotlinx.android.synthetic.main.activity_pay_coupon.*

import org.jetbrains.anko.startActivity

class CouponPayActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_pay_coupon
    private val couponViewModel by lazy {
        ViewModelProviders.of(this).get(CouponViewModel::class.java)
    }

    /**
     * Read once, on first access, and throws if the launching intent has no "coupon" extra, so
     * every later use of coupon depends on that extra.
     */
    private val coupon: CouponDetail by lazy {
        (intent.getParcelableExtra("coupon") as CouponDetail?)!!
    }


    /**
     * Starts at 2 to match tv_ali, which onCreate marks as selected.
     */
    var paymentType = 2//1 微信 2支付宝
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val strMoney = intent.getStringExtra("money")
        // A missing "money" extra formats as ¥0.00, and "12.5" becomes ¥12.50.
        val money = "¥%.2f".format(strMoney?.toDouble()?:"0".toDouble())
        tv_money.text = money
        tv_ali.isSelected = true

        if (coupon != null) {
            val priceStr = "¥%s".format(coupon!!.price)
            val spannable = SpannableString(priceStr!!)
            // Only the first character, the ¥ sign, is set to 18 dip; the true flag makes the size
            // dip-based. This text replaces the amount set from the money extra.
            spannable.setSpan(AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_money.text = spannable
            tv_name.text = coupon!!.name
            tv_price.text = priceStr
        }

        couponViewModel.paymentByWxModel.observe(this, Observer {
            dismissLoading()
            when (it.status) {

            }
        })
        couponViewModel.paymentByZfbModel.observe(this, Observer {
            dismissLoading()
            // A status of 200 only means the request succeeded; the real outcome is resultStatus
            // in the returned map, where 9000 counts as paid, 6001 as cancelled and anything else
            // as failed.
            if (it.status == 200) {
                val resultStatus = it.data?.get("resultStatus")
                if (resultStatus == "9000") {
                    paySuc()
                } else if (resultStatus == "6001") {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                // A non-200 status shows the server message, or an empty toast if msg is null.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })


        // Each toggle sets paymentType together with both selected states, so the highlighted
        // option is the one the pay button uses.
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
            // The loading dialog is closed in the observer that receives the ViewModel's result.
            showLoading()
            if (paymentType == 1) {
                couponViewModel.paymentByWx(this, coupon!!.id, paymentType, coupon?.shopId)
            } else {
                couponViewModel.paymentByZfb(this, coupon!!.id, paymentType, coupon?.shopId)
            }
        }
        // WeChat success is reported by a local broadcast, not by paymentByWxModel; only this
        // exact action string calls paySuc.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (action == "action_wei_xin_pau_suc") {
                    paySuc()
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_wei_xin_pau_suc")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, intentFilter)
    }
    /**
     * Kept so that onDestroy can unregister the same instance.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Opens the result screen without finishing this one, so pressing back returns here.
     */
    fun paySuc(){
        startActivity<PayResultActivity>()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
    }
}
