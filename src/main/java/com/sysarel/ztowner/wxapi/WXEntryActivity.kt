/*
 * Entry activity that the WeChat SDK launches with a sign-in or share result. Both onCreate and
 * onNewIntent pass the intent to the SDK, which calls back onReq or onResp. Successful answers
 * become local broadcasts to the app's own screens, and the activity finishes in every case.
 */
package com.sysarel.ztowner.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.helper.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Receives sign-in and share answers. A granted sign-in is traded for token and openId, sent as
 * ACTION_WEI_XIN_AUTH; a finished share sends ACTION_WEI_XIN_SHARE. Shows nothing and closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * The api is created lazily, the first time handleIntent needs it.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, Constants.WEI_XIN_APP_ID, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest launch when an existing instance is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // Requests coming from the SDK are not handled; the activity just closes.
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // A null answer, or any error code other than ERR_OK, such as a cancel or a denial, sends
        // no broadcast.
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            when (resp.type) {
                // A successful sign-in carries a one-time code, and requestToken exchanges it for
                // a token.
                ConstantsAPI.COMMAND_SENDAUTH -> requestToken((resp as SendAuth.Resp).code)
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> broadcast(Intent(Constants.ACTION_WEI_XIN_SHARE))
            }
        }
        // The activity finishes straight away, without waiting for the token exchange.
        finish()
    }

    private fun requestToken(code: String) {
        // The application context is captured because the activity may already be finished when
        // the token answer arrives.
        val context = applicationContext
        OwnerApp.instance.weiXinService
            .accessToken(Constants.WEI_XIN_APP_ID, Constants.WEI_XIN_APP_SECRET, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                // An answer without access_token carries errcode/errmsg and is dropped.
                if (json.has("access_token")) {
                    // openId is sent as an empty string when the answer has no openid.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent(Constants.ACTION_WEI_XIN_AUTH)
                            .putExtra("token", json.get("access_token").asString)
                            .putExtra("openId", json.get("openid")?.asString ?: "")
                    )
                }
            }, {})
    }

    private fun broadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }
}
