/*
 * Logs each request's method and URL, then the reply's code, the URL and its body.
 */
package com.sysarel.zhongtian.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d("LoggingInterceptor", "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // peekBody copies up to 1 MiB without consuming the body, so the caller still reads it.
        Log.d("LoggingInterceptor", "<-- ${response.code()} ${request.url()} ${response.peekBody(1024 * 1024).string()}")
        return response
    }
}
