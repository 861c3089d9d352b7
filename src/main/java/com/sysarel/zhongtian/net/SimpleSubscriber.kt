/*
 * Works like the interface-based subscriber but takes a Kotlin lambda, and every outcome reaches
 * that function as one HttpResult. Statuses 700 and 600 are rewritten into a token-expired result
 * and also announce an invalid token within the app through a local broadcast.
 */
package com.sysarel.zhongtian.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.helper.Constants

class SimpleSubscriber<T> : RxSubscriber<T>() {

    /**
     * Null until callback() runs, so outcomes before that are dropped, though the broadcast is
     * still sent.
     */
    private var mCallback: ((HttpResult<T>) -> Unit)? = null

    fun callback(callback: (HttpResult<T>) -> Unit) {
        mCallback = callback
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        super.onTypeCastException(originalData, cause)
        mCallback?.invoke(
            HttpResult(
                Constants.RESPONSE_OK,
                null, null
            )
        )
    }

    override fun onNext(value: HttpResult<T>) {
        super.onNext(value)
        // The original message and data are replaced, so callers see only the status and the fixed
        // text.
        if (value.status == 700 || value.status == 600) {
            mCallback?.invoke(
                HttpResult(
                    value.status,
                    "token过期，请重新登录", null
                )
            )
            // 通知 token 已失效
            val intent = Intent("action_token_invalid")
            LocalBroadcastManager.getInstance(ZTApplication.instance)
                .sendBroadcast(intent)
        } else {
            mCallback?.invoke(value)
        }

    }

    override fun onFailure(code: Int, msg: String) {
        super.onFailure(code, msg)
        mCallback?.invoke(
            HttpResult(
                code,
                ZTApplication.instance.getString(R.string.network_connect_error_try_again_later),
                null
            )
        )
    }

}
