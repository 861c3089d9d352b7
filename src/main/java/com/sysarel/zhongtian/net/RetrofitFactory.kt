/*
 * Builds the app's Retrofit instance. The Builder collects the base URL, timeout, retry flag,
 * logging flag and interceptors. create() assembles an OkHttp client from them and a Retrofit with
 * two converters and an RxJava2 call adapter. createClazz then turns an API interface into a
 * service. Response parsing goes through DataConverterFactory, which gives a parse failure the raw
 * reply text.
 */
package com.sysarel.zhongtian.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class RetrofitFactory private constructor(private val retrofit: Retrofit) {

    fun <T> createClazz(clazz: Class<T>): T = retrofit.create(clazz)

    class Builder {
        private var baseUrl = ""
        // Applies in seconds to connect, read and write alike.
        private var timeOut = 10L
        private var retry = true
        private var enableLog = false
        private val interceptors = arrayListOf<Interceptor>()

        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun timeOut(timeOut: Long) = apply { this.timeOut = timeOut }
        fun retryOnConnectionFailure(retry: Boolean) = apply { this.retry = retry }
        fun enableLog(enableLog: Boolean) = apply { this.enableLog = enableLog }
        fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun create(): RetrofitFactory {
            val client = OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retry)
            // LoggingInterceptor only takes part while logging is enabled.
            interceptors.filter { enableLog || it !is LoggingInterceptor }.forEach { client.addInterceptor(it) }
            val gson = Gson()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(DataConverterFactory(gson))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            return RetrofitFactory(retrofit)
        }
    }

    /** Parses replies with gson; a reply that does not fit its type fails as DataThrowable with the raw text. */
    private class DataConverterFactory(private val gson: Gson) : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type, annotations: Array<Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            // The adapter is looked up once per declared type, when Retrofit builds the converter.
            val adapter = gson.getAdapter(TypeToken.get(type))
            return Converter<ResponseBody, Any> { body ->
                val raw = body.use { it.string() }
                try {
                    adapter.fromJson(raw)
                } catch (e: Exception) {
                    throw DataThrowable(raw, e)
                }
            }
        }
    }
}
