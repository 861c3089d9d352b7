/*
 * Runs phone login and WeChat login for the owner app. On the phone path, onLoginViewClick checks
 * the input and asks LoginViewModel for a code or a login, and the LiveData observers react to
 * each result. On the WeChat path, WeiXinHelper.doAuth starts auth, and a local
 * "action_wei_xin_auth" broadcast returns the token and openId that feed loginByWx. If that user
 * has no phone, token and user are saved and a bind dialog opens. onDestroy deletes them again
 * unless binding finished. isBindPhone and openId carry state between the click handlers, the
 * dialog callbacks and the observers.
 */
package com.sysarel.ztowner.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.extension.remove
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.BindDialog
import com.sysarel.ztowner.helper.WeiXinHelper
import com.sysarel.ztowner.ui.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_login

    private val loginViewModel: LoginViewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    private val bindDialog: BindDialog by lazy { BindDialog() }

    /**
     * Set by the WeChat broadcast and passed to bindPhone later. It stays empty when the intent
     * has no openId extra.
     */
    private var openId = ""

    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * 0 means no pending bind, 1 means WeChat login returned no phone, and 2 means binding
     * succeeded. onDestroy clears the stored credentials only at 1.
     */
    private var bindState = 0

    /**
     * Tells the authCodeModel observer which countdown to start: the dialog's when true,
     * tv_count_down's when false.
     */
    private var isBindPhone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a LinkMovementMethod, taps on the ClickableSpan below would not reach onClick.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        val sp = SpannableString(getString(R.string.agree_app_agreement)).apply {
            // Characters 0 to 3 get the dark color and the rest of the string, from index 4 to the
            // end, becomes the clickable agreement link.
            setSpan(ForegroundColorSpan(ContextCompat.getColor(this@LoginActivity, R.color.colorBlack80)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                // The empty override leaves the paint untouched, so the span adds no link color or
                // underline.
                override fun updateDrawState(ds: TextPaint) {}
                override fun onClick(widget: View) {
                    startActivity<WebViewActivity>("title" to "示例社区用户服务协议", "key" to "userServicesAgreement")
                }
            }, 4, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tv_agreement.text = sp

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_auth" -> {
                        val token = intent.getStringExtra("token")
                        openId = intent.getStringExtra("openId") ?: ""
                        // A missing or empty token is ignored, so no loading indicator is shown
                        // and no request is made.
                        if (!token.isNullOrEmpty()) {
                            showLoading()
                            loginViewModel.loginByWx(token, openId)  //微信授权
                        }
                    }
                }
            }

        }
        // Registered here and unregistered in onDestroy. The !! depends on the assignment just
        // above.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, IntentFilter("action_wei_xin_auth"))

        loginViewModel.wxLoginModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                putString("token", it.str ?: "")
                putString("user", Gson().toJson(it.data))
                // A null or empty phone keeps the user on this screen with the bind dialog instead
                // of opening MainActivity.
                if (it.data?.phone.isNullOrEmpty()) { //没有绑定手机号
                    bindState = 1
                    showBindDialog()
                } else {
                    startActivity<MainActivity>()
                    finish()
                }
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }


        })

        loginViewModel.authCodeModel.observe(this, Observer {
            dismissLoading()
            // On success the shared flag picks the countdown; on failure only a toast is shown.
            if (it.status == Constants.RESPONSE_OK)
                if (isBindPhone)//绑定手机
                    bindDialog.startCountDown()
                else
                    tv_count_down.startCountdown()
            else Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
        })

        loginViewModel.loginModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The alias is built from the user id, so id 42 gives "owner_42", and missing data
                // gives "owner_". Only this phone-login path sets it.
                JPushHelper.setAlias(this, "owner_${it.data?.id ?: ""}")
                putString("token", it.str ?: "")
                putString("user", Gson().toJson(it.data))
                startActivity<MainActivity>()
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        loginViewModel.bindPhoneModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Moving past 1 stops onDestroy from deleting the token and user saved after the
                // WeChat login.
                bindState = 2
                startActivity<MainActivity>()
                finish()
            } else Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    private fun showBindDialog() {
        bindDialog.apply {
            // The callbacks are set again each time the dialog is shown. The code request sets
            // isBindPhone so the result restarts the dialog's countdown.
            setVerifyCodeCallback {
                isBindPhone = true
                showLoading()
                loginViewModel.obtainAuthCode(it)
            }
            setBindCallback { tel, code ->
                showLoading()
                // The argument order is code, then phone, then the openId kept from the WeChat
                // broadcast.
                loginViewModel.bindPhone(code, tel, openId)
            }
            showDialog(supportFragmentManager)
        }
    }


    fun onLoginViewClick(view: View) {
        when (view.id) {
            // A code request for the login form clears isBindPhone, so the reply starts the
            // on-screen countdown.
            R.id.tv_count_down -> {
                if (edt_tel.text.isNullOrEmpty()) {
                    Toast.makeText(this, R.string.input_tel, Toast.LENGTH_SHORT).show()
                    return
                }
                isBindPhone = false
                showLoading()
                loginViewModel.obtainAuthCode(edt_tel.text.toString())
            }
            R.id.tv_login -> {
                if (edt_tel.text.isNullOrEmpty()) {
                    Toast.makeText(this, R.string.input_tel, Toast.LENGTH_SHORT).show()
                    return
                }
                if (edt_code.text.isNullOrEmpty()) {
                    Toast.makeText(this, R.string.input_verify_code, Toast.LENGTH_SHORT).show()
                    return
                }
                // The agreement checkbox is checked only for phone login, not before WeChat auth.
                if (!cb_agreement.isChecked) {
                    Toast.makeText(this, "请先勾选同意《示例社区用户服务协议》", Toast.LENGTH_SHORT).show()
                    return
                }
                showLoading()
                loginViewModel.login(edt_tel.text.toString(), edt_code.text.toString())
            }
            R.id.iv_wx_auth -> WeiXinHelper.doAuth(this)
        }
    }

    override fun onDestroy() {
        tv_count_down.destroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
        // A WeChat login that never finished binding leaves no saved session behind.
        if (bindState == 1) {
            remove("token")
            remove("user")
        }
        super.onDestroy()
    }

}
