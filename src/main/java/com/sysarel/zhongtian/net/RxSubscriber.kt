package com.sysarel.zhongtian.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer over the HttpResult wrapper; every hook is empty, so subclasses decide what reaches the
 * caller. onNext does nothing here.
 */
open class RxSubscriber<T> : BaseSubscriber<T>(), Observer<HttpResult<T>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }

    /**
     * 服务器返回异常 将会进入这里
     */
    override fun onError(e: Throwable) {
        // Errors go to the shared handleError in BaseSubscriber, not to any hook defined in this
        // class.
        handleError(e)
    }

    /**
     * 后台处理成功回调标识
     * @param data 回调结果
     */
    override fun onSuccess(msg: String, data: T?) {
    }

    /**
     * 此方法调用于后台处理异常时调用
     *
     * @param code 错误码
     * @param msg  错误描述
     */
    override fun onFailure(code: Int, msg: String) {
    }

    /**
     * 请求成功回调标识
     */
    override fun onCallback() {
    }

    /**
     * 此处回调非后台返回错误
     *
     * @param cause 异常对象
     */
    override fun onTypeCastException(originalData: String, cause: Throwable) {
    }

    /**
     * 请求成功回调标识
     * @param value 回调对象
     */
    override fun onNext(value: HttpResult<T>) {
    }

}
