/*
 * Returns every reply unchanged after collecting its Set-Cookie values.
 */
package com.sysarel.zhongtian.net

import okhttp3.Interceptor
import okhttp3.Response

/** Hands every Set-Cookie of a reply to the TokenInterface. */
class ReceivedCookiesInterceptor(private val tokenInterface: TokenInterface) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        // Replies without cookies skip the callback, and duplicate values collapse in the set.
        if (cookies.isNotEmpty()) {
            tokenInterface.cookies(cookies.toMutableSet())
        }
        return response
    }
}
