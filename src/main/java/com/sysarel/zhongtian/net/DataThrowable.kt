package com.sysarel.zhongtian.net

/**
 * Pairs raw response text with its parse error for onTypeCastException.
 */
class DataThrowable(val originalData: String, val reason: Throwable) : Throwable()
