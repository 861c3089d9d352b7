package com.sysarel.ztowner.api

import com.google.gson.JsonObject
import com.sysarel.ztowner.entity.WxUserResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The sign-in endpoints of the WeChat open platform, reached at the app's server address setting.
 */
interface WeiXinService {

    /**
     * Trades the auth code for access_token and openid (or errcode/errmsg).
     */
    @GET("sns/oauth2/access_token")
    fun accessToken(@Query("appid") appId: String,
                    @Query("secret") secret: String,
                    @Query("code") code: String,
                    @Query("grant_type") grantType: String = "authorization_code"): Observable<JsonObject>

    /**
     * Takes the access_token and openid returned by accessToken. The JSON reply is parsed into
     * WxUserResponse.
     */
    @GET("sns/userinfo")
    fun wxUserInfo(@Query("access_token") token: String,
                   @Query("openid") openId: String): Observable<WxUserResponse>
}
