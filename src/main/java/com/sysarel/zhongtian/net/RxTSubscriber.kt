/*
 * Observes a stream of plain values rather than HttpResult and maps them onto the BaseSubscriber
 * hooks: each value triggers onCallback then onSuccess, errors go to handleError, and type-cast
 * failures become onFailure. Subclasses override the empty hooks they need.
 */
package com.sysarel.zhongtian.net

import android.util.Log
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class RxTSubscriber<T> : BaseSubscriber<T>(), Observer<T> {

    /**
     * 订阅
     */
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * 结束
     */
    override fun onComplete() {
    }

    /**
     * 服务器返回异常 将会进入这里
     */
    override fun onError(e: Throwable) {
        handleError(e)
    }

    /**
     * 此方法调用于后台处理异常时调用
     *  code 错误码
     *  msg  错误描述
     */
    override fun onFailure(code: Int, msg: String) {
    }

    /**
     * 请求成功回调标识
     * @param data 回调结果
     */
    override fun onSuccess(msg: String, data: T?) {
    }

    /**
     * 请求成功回调标识
     */
    override fun onCallback() {
    }

    /**
     * 此处回调非后台返回错误
     * @param cause 异常对象
     */
    override fun onTypeCastException(originalData: String, cause: Throwable) {
        // Falls back to an empty string when the cause has no localized message.
        Log.e(
            "RxTSubscriber",
            cause.localizedMessage ?: ""
        )
        // Reroutes into onFailure, so subclasses handle it like any other failure.
        onFailure(
            10002,
            ZTApplication.instance.getString(R.string.network_connect_error_try_again_later)
        )
    }

    /**
     * 请求成功回调标识
     * @param value 回调对象
     */
    override fun onNext(value: T) {
        onCallback()
        onSuccess("request ok", value)
    }

}
