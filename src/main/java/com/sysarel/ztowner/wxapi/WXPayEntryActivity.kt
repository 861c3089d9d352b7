/*
 * Entry activity that receives the WeChat payment answer, hands it to the SDK through the same
 * intent flow as WXEntryActivity, and then closes.
 */
package com.sysarel.ztowner.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.ztowner.helper.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives the payment answer; a successful payment sends ACTION_WEI_XIN_PAY_SUC, which the pay
 * screens wait for. Shows nothing and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val api by lazy { WXAPIFactory.createWXAPI(this, Constants.WEI_XIN_APP_ID, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent current when a running instance is launched again.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Both checks must pass. A cancelled or failed payment, or an answer of another type,
        // sends nothing.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(Constants.ACTION_WEI_XIN_PAY_SUC))
        }
        // Finishes whatever the outcome, after any broadcast.
        finish()
    }
}
