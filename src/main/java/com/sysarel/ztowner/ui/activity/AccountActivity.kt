/*
 * Shows the stored user's phone and WeChat nickname and lets the user change either one. A phone
 * change goes to ChangeTelActivity, and its result comes back through onActivityResult. A WeChat
 * change starts auth through WeiXinHelper. A local "action_wei_xin_auth" broadcast then brings the
 * token and openId to the receiver, which calls accountViewModel.changeWx. The changeWxModel
 * observer saves the updated user and token and closes the screen. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.sysarel.ztowner.R
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.WeiXinHelper
import com.sysarel.ztowner.ui.viewmodel.AccountViewModel

import kotlinx.android.synthetic.main.activity_account.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AccountActivity : BaseActivity() {

    /**
     * Created on first access and scoped to this activity.
     */
    private val accountViewModel by lazy { ViewModelProviders.of(this)[AccountViewModel::class.java] }

    override fun getLayoutResId() = R.layout.activity_account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // A missing user leaves both fields without text.
        val user = getOwnerUser()
        tv_tel.text = user?.phone
        tv_wx.text = user?.nickName
        tv_change_tel.setOnClickListener { startActivityForResult<ChangeTelActivity>(requestChangeTelCode) }
        tv_change_wx.setOnClickListener {
            WeiXinHelper.doAuth(this)
        }
        // Must be assigned before the registerReceiver call at the end of onCreate, which
        // dereferences it with !!.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_auth" -> {
                        val token = intent.getStringExtra("token")
                        val openId = intent.getStringExtra("openId") ?: ""
                        // A missing or empty token stops here, before the loading indicator
                        // appears. A missing openId has already become "".
                        if (token.isNullOrEmpty()) return
                        //微信授权成功 获取token
                        showLoading()
                        accountViewModel.changeWx(token, openId)
                    }
                }
            }
        }
        accountViewModel.changeWxModel.observe(this, Observer {
            // Loading is dismissed on both success and failure.
            dismissLoading()
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    //微信更改成功
                    val user = getOwnerUser()
                    user?.openId = it.data?.openId
                    user?.nickName = it.data?.nickName
                    tv_wx.text = it.data?.nickName
                    // The new token comes from the response's str, or "" if that is null.
                    putString("token", it.str ?: "")
                    putString("user", Gson().toJson(user))
                    // Closes only on success; a failure shows its message and keeps the screen
                    // open.
                    finish()
                }
                else -> toast(it.msg ?: "")
            }
        })
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, IntentFilter("action_wei_xin_auth"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only successful returns of the change-phone request; cancelled returns are
        // ignored.
        if (requestCode == requestChangeTelCode && resultCode == Activity.RESULT_OK) {
            val tel = data?.getStringExtra("tel")
            // A null or empty tel leaves both the display and the stored user unchanged.
            if (tel.isNullOrEmpty()) return
            tv_tel.text = tel
            val user = getOwnerUser()
            user?.phone = tel
            putString("user", Gson().toJson(user))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The !! relies on onCreate having assigned the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
    }

    private var broadcastReceiver: BroadcastReceiver? = null

    private val requestChangeTelCode = 1
}
