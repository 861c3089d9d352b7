/*
 * Forwards each outcome of an HttpResult stream to one registered Callback as an HttpResult, so
 * success, cast failure and failure all share one handler.
 */
package com.sysarel.zhongtian.net

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.helper.Constants

class CallbackSubscriber<T> : RxSubscriber<T>() {

    /**
     * Stays null until callback() is called, and results that arrive before then are dropped.
     */
    private var mCallback: Callback<HttpResult<T>>? = null

    fun callback(callback: Callback<HttpResult<T>>) {
        mCallback = callback
    }

    /**
     * Reported with Constants.RESPONSE_OK and no message or data.
     */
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
        mCallback?.invoke(value)
    }

    /**
     * Ignores msg and sends the fixed connection-error text.
     */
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

    interface Callback<T> {
        operator fun invoke(t: T)
    }

}
