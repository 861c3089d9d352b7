/*
 * Puts JPush setup and alias binding behind static calls; init turns debug logging off before
 * starting the SDK, and alias set and delete both pass sequence 10000.
 */
package com.sysarel.zhongtian.jpush

import android.content.Context

import cn.jpush.android.api.JPushInterface

object JPushHelper {

    @JvmStatic
    fun init(context: Context) {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }

    @JvmStatic
    fun setAlias(context: Context, alias: String) {
        JPushInterface.setAlias(context, 10000, alias)
    }

    @JvmStatic
    fun deleteAlias(context: Context) {
        JPushInterface.deleteAlias(context, 10000)
    }

}
