/*
 * Shows the result of a payment, chosen by the boolean "isSuccess" extra, which counts as success
 * when the extra is absent. The same flag decides back navigation: after a success it opens
 * MainActivity, and after a failure normal back behaviour applies.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import android.view.View

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.activity.MainActivity

import kotlinx.android.synthetic.main.activity_pay_result.*
import org.jetbrains.anko.startActivity

class PayResultActivity : BaseActivity() {
    private val isSuccess: Boolean by lazy { intent.getBooleanExtra("isSuccess", true) }

    override fun getLayoutResId(): Int
        = R.layout.activity_pay_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar arrow goes through onBackPressed, so it follows the same success or failure
        // rule.
        simpleToolbar.setNavigationOnClickListener { onBackPressed() }
        if (isSuccess) {
            tv_result.text = "支付成功"
            tv_result.isSelected=true
            tv_reason.visibility = View.GONE
        } else {
            tv_result.text = "支付失败"
            tv_back.visibility = View.GONE
            tv_reason.text = intent.getStringExtra("msg")
        }
    }

    override fun onBackPressed() {
        if (!isSuccess) {
            super.onBackPressed()
        } else {
            startActivity<MainActivity>()
        }
    }
}
