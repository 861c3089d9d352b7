package com.sysarel.ztowner.helper

/**
 * Shared string constants: three broadcast-style action names, the WeChat app id and secret, and
 * an AMap web key.
 */
object Constants {
    const val ACTION_WEI_XIN_AUTH = "action_wei_xin_auth"
    const val ACTION_WEI_XIN_PAY_SUC = "action_wei_xin_pau_suc"
    const val ACTION_WEI_XIN_SHARE = "action_wei_xin_share"

    const val WEI_XIN_APP_ID = "YOUR_WEI_XIN_APP_ID"
    const val WEI_XIN_APP_SECRET = "YOUR_WEI_XIN_APP_SECRET"

    const val AMAP_WEB_KEY = "YOUR_AMAP_WEB_KEY"

}
