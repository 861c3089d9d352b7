/*
 * Declares the backend's POST endpoints for Retrofit, each returning an RxJava Observable of
 * HttpResult around its payload. ZTApplication builds the implementation on a base URL, so these
 * paths are relative to it.
 */
package com.sysarel.zhongtian.api

import com.sysarel.zhongtian.entity.OtherSetting
import com.sysarel.zhongtian.net.HttpResult

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ZTService {

    /**
     * Takes no parameters and sends no body.
     */
    @POST("base/queryOtherSite")
    fun queryOtherSite(): Observable<HttpResult<ArrayList<OtherSetting>>>

    /*
       发送获取验证码
    */
    @FormUrlEncoded
    @POST("base/getAuthCode")
    fun obtainAuthCode(
        @Field("phone") phone: String
    ): Observable<HttpResult<String>>

    /**
     * 发送积分
     */
    @FormUrlEncoded
    @POST("api/giftPoints")
    fun sendScore(
        @Field("id") targetId: String,
        @Field("points") points: String
    ): Observable<HttpResult<Any>>

    /**
     * Sends a RequestBody that the caller builds, not form fields, and yields a String result.
     */
    @POST("base/uploadFile")
    fun upload(@Body requestBody: RequestBody): Observable<HttpResult<String>>





    /**
     * Sends dict and type as form fields, with type written as its decimal text.
     */
    @FormUrlEncoded
    @POST("base/getData")
    fun obtainHtml(
        @Field("dict") dict: String,
        @Field("type") type: Int
    ): Observable<HttpResult<String>>

}
