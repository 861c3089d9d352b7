/*
 * An OkHttp interceptor that copies the stored cookies and token headers from TokenInterface onto
 * each outgoing request before passing it down the chain.
 */
package com.sysarel.zhongtian.net

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor(private val tokenInterface: TokenInterface) :
    Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies = tokenInterface.cookies()
        cookies?.forEach {
            // addHeader appends, so each cookie string becomes its own Cookie header.
            builder.addHeader("Cookie", it)
        }
        tokenInterface.token()?.forEach {
            if (it.key.isNotEmpty() && it.value.isNotEmpty()) {
                // header replaces any existing value of the same name; pairs with an empty key or
                // value are skipped.
                builder.header(it.key, it.value)
            }
        }
        return chain.proceed(builder.build())
    }
}
