/*
 * Callbacks for one request: success, coded failure, parse failure, and onCallback.
 */
package com.sysarel.zhongtian.net

interface HttpCallback<T> {

    fun onSuccess(msg: String = "", data: T?)

    fun onFailure(code: Int, msg: String)

    fun onTypeCastException(originalData: String, cause: Throwable)

    fun onCallback()

}
