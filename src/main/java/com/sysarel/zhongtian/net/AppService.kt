/*
 * Declares the Retrofit endpoints the app calls, each a POST that returns an RxJava Observable of
 * HttpResult. The door-code calls blueOpenDoor and qrOpenDoor share one endpoint and differ only
 * in the type value the caller passes and in how the response is parsed, as a list or as a single
 * object.
 */
package com.sysarel.zhongtian.net

import com.google.gson.JsonObject
import com.sysarel.zhongtian.entity.BlueOpenDoor
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.entity.QrOpenDoor
import com.sysarel.zhongtian.entity.TopConversation

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppService {

    @POST("api/queryAllEmployee")
    fun getContactList(): Observable<HttpResult<List<Contact>>>

    /**
     * Returns the same Contact list shape as getContactList, narrowed by the housesId form field.
     */
    @POST("api/queryAllFriend")
    @FormUrlEncoded
    fun getOwnerContactList(
        @Field("housesId") housesId: String
    ): Observable<HttpResult<List<Contact>>>

    /**获取我的好友列表
     * @param housesId 房屋编号
     */
    @POST("api/queryMyFriend")
    @FormUrlEncoded
    fun getTopConversations(
        @Field("housesId") housesId: String
    ): Observable<HttpResult<List<TopConversation>>>

    /**获取门禁列表
     * @param propertyId 房屋编号
     */
    @POST("api/queryMyAccessControl")
    @FormUrlEncoded
    fun doorList(
        @Field("propertyId") propertyId: String,
        @Field("type") type: Int
    ): Observable<HttpResult<List<Door>>>

    /**获取蓝牙开门码
     */
    @POST("api/generateBluetoothCode")
    @FormUrlEncoded
    fun blueOpenDoor(
        @Field("id") id: String,
        @Field("type") type: Int
    ): Observable<HttpResult<List<BlueOpenDoor>>>

    /**获取二维码
     */
    @POST("api/generateBluetoothCode")
    @FormUrlEncoded
    fun qrOpenDoor(
        @Field("id") id: String,
        @Field("type") type: Int
    ): Observable<HttpResult<QrOpenDoor>>

    /**
     * The result is an unparsed JsonObject, and the caller supplies the type field.
     */
    @POST("api/getToken")
    @FormUrlEncoded
    fun getToken(
        @Field("type") type: Int,
    ): Observable<HttpResult<JsonObject>>

    /**
     * Looks up one user by id and returns the unparsed JsonObject.
     */
    @POST("api/queryUserById")
    @FormUrlEncoded
    fun getUserInfo(
        @Field("id") id: String,
    ): Observable<HttpResult<JsonObject>>

}
