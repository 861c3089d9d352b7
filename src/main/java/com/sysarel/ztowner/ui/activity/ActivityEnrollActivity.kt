/*
 * Lets a user sign up for an activity using the activity id, remaining points, point cost and
 * headcount limit passed in the launching intent. The user picks a headcount with minus and plus
 * buttons and enters a name and phone. Enroll validates the input, asks for confirmation in a
 * TipDialog, then shows loading and calls DiscoverViewModel.signUpActivity. The observer on
 * signUpActivityModel hides loading and, on success, opens OptionSucActivity for a result; a
 * RESULT_OK reply finishes this screen too.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.TipDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel

import kotlinx.android.synthetic.main.activity_activity_enroll.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class ActivityEnrollActivity : BaseActivity() {
    override fun getLayoutResId(): Int
        = R.layout.activity_activity_enroll

    /**
     * Request code linking the OptionSucActivity launch to the check in onActivityResult.
     */
    private val requestSucCode = 0x01

    val activityId by lazy { intent.getStringExtra("activityId") }

    private val laveIntegral by lazy { intent.getStringExtra("laveIntegral") }

    private val useIntegral by lazy { intent.getIntExtra("useIntegral", 0) }

    /**
     * Parsed on first use: a missing or empty "limit" extra gives 0, while "5" gives 5.
     */
    private val limit by lazy {
        val limitStr = intent.getStringExtra("limit")
        if (limitStr.isNullOrEmpty()) {
            0
        } else {
            Integer.parseInt(limitStr)
        }
    }

    /**
     * Scoped to this activity, so the click handler and the observer share one instance.
     */
    val discoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        // Keeps the buttons' enabled state in step with the count: at "1" minus is disabled, and
        // plus stays enabled while the value is below 100.
        tv_value.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val value = Integer.parseInt(s.toString())
                    tv_minus.isEnabled = value > 1
                    tv_plus.isEnabled = value < 100
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        number_label.text = String.format("参加人数（限%d人）", limit)
        // A cost of 0 shows the no-points label; otherwise the number gets the points suffix, so
        // 20 becomes "20积分".
        tv_integral.text = if (useIntegral == 0) {
            "无需积分"
        } else {
            String.format("%s积分", useIntegral)
        }

        tv_my_integral.text = String.format("可用积分：%s", laveIntegral)

        // Needed for the ClickableSpan below to receive taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()

        // Characters 0 to 7 of the agreement string get the dark colour, and index 7 to the end
        // becomes the tappable link, so these offsets depend on that string's wording.
        val sp = SpannableString(getString(R.string.activity_enroll_agreement))
        sp.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorBlack80)),
            0,
            7,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(object : ClickableSpan() {
            // Left empty so the link keeps the plain text styling
            override fun updateDrawState(ds: TextPaint) {
            }

            override fun onClick(widget: View) {
                // Opens WebViewActivity with a title and the key "eventAgreement" as extras.
                startActivity<WebViewActivity>(
                    "title" to "活动报名须知",
                    "key" to "eventAgreement"
                )
            }
        }, 7, sp.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        tv_agreement.text = sp

        // Decrements but never below 1: from 3 it shows 2, and at 1 the tap is ignored.
        tv_minus.setOnClickListener {
            val value = Integer.parseInt(tv_value.text.toString())
            if (value <= 1) {
                return@setOnClickListener
            }
            tv_value.text = (value - 1).toString()
        }

        // Increments only while the count is below limit: with limit 5, a count of 5 stays 5, and
        // with limit 0 nothing increments.
        tv_plus.setOnClickListener {
            val value = Integer.parseInt(tv_value.text.toString())
            if (value >= limit) {
                return@setOnClickListener
            }
            tv_value.text = (value + 1).toString()
        }

        // Checks run in the order name, phone, agreement, and the first failure shows its toast
        // and stops.
        tv_enroll.setOnClickListener {
            val value = Integer.parseInt(tv_value.text.toString())
            val name = edt_name.text.toString()
            val phone = edt_phone.text.toString()

            if (name.isEmpty()) {
                toast("请输入用户姓名")
                return@setOnClickListener
            }

            if (phone.isEmpty()) {
                toast("请输入联系电话")
                return@setOnClickListener
            }

            if (!cb_agreement.isChecked) {
                toast("请先同意报名须知")
                return@setOnClickListener
            }

            val tipDialog = TipDialog.newInstance("您确认要报名该活动吗？", "确定")
            tipDialog.showDialog(supportFragmentManager, "tipDialog")
            // The request is only sent after confirmation, and loading stays visible until the
            // observer below receives a result.
            tipDialog.setCallback {
                showLoading()

                discoverViewModel.signUpActivity(activityId, value, name, phone)
            }
        }

        // Any status other than Constants.RESPONSE_OK shows the server message in a TipDialog, or
        // the fallback text when msg is null.
        discoverViewModel.signUpActivityModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                startActivityForResult<OptionSucActivity>(
                    requestSucCode,
                    "title" to "活动报名",
                    "content" to "报名成功，请准时参加活动~"
                )
            } else {
                TipDialog.newInstance(it.msg ?: "报名失败", "确定")
                    .showDialog(supportFragmentManager, "tipDialog")
            }
        })
    }

    /**
     * Finishes only when the success screen returns RESULT_OK for requestSucCode; other results
     * leave the form open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestSucCode == requestCode && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
