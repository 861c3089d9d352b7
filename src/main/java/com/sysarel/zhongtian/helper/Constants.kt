/*
 * Shared constants: a response code, string keys and action names, and a page size.
 */
package com.sysarel.zhongtian.helper

object Constants {
    const val RESPONSE_OK = 200

    const val TOKEN = "token"

    const val USER = "user"

    const val LONLAT = "lonLat"

    const val TASKID = "taskId"

    const val AGREE_APP_POLICY = "agree_app_policy"//同意应用权限检测

    const val PAGE_SIZE = 20

    const val ACTION_TOKEN_INVALID = "action_token_invalid"

    /**
     * Equals the Android platform's connectivity-change broadcast action string.
     */
    const val ACTION_NET_WORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE"
}
