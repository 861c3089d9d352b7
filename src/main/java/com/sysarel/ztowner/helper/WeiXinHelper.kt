/*
 * Starts WeChat OAuth login from an Activity by building a SendAuth request for the user-info
 * scope and sending it through the WeChat API.
 */
package com.sysarel.ztowner.helper

import android.app.Activity

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeiXinHelper {
    @JvmStatic
    fun doAuth(activity: Activity){
        // send oauth request
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state value comes back with the auth result, so the reply can be matched to this
        // request.
        req.state = "zhongtian_auth"
        // The false argument turns off signature checking.
        val iwxapi = WXAPIFactory.createWXAPI(activity, Constants.WEI_XIN_APP_ID, false)
        iwxapi.sendReq(req)
    }
}
