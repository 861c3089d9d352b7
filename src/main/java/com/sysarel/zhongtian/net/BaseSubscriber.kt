/*
 * A base for HttpCallback implementations that turns a thrown error into callbacks. handleError
 * calls onCallback first, then sends DataThrowable to onTypeCastException and every other error to
 * onFailure with a code.
 */
package com.sysarel.zhongtian.net

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownServiceException

import retrofit2.HttpException

abstract class BaseSubscriber<T> : HttpCallback<T> {

    protected fun handleError(e: Throwable) {
        onCallback()
        // ConnectException is a subclass of SocketException, so its branch must stay above the
        // SocketException branch. Otherwise connection failures would report 101 instead of 102.
        when (e) {
            is DataThrowable -> {
                onTypeCastException(e.originalData, e.reason)
            }
            is ConnectException, -> {
                onFailure(102, e.message ?: "")
            }
            is SocketException -> {
                onFailure(101, e.message ?: "")
            }
            is SocketTimeoutException -> {
                onFailure(408, e.message ?: "")
            }
            is UnknownServiceException, -> {
                onFailure(502, e.message ?: "")
            }
            is HttpException -> {
                // The code is the HTTP status, and the message is the server's error body read as
                // a string.
                onFailure(e.code(), e.response()?.errorBody()?.string() ?: "")
            }
            else -> {
                onFailure(10001, e.message ?: "")
            }
        }
    }
}
