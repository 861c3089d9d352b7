package com.sysarel.zhongtian.net

/**
 * The server's JSON envelope {status, msg, data, str}; str carries extra text such as a token.
 */
class HttpResult<out T>(val status: Int, val msg: String?, val data: T?) {
    /**
     * Not in the constructor, so it stays null unless it is assigned afterwards.
     */
    var str: String? = null
}
