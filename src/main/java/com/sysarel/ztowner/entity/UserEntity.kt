/*
 * Holds a user profile that Gson maps from the JSON keys named in each SerializedName, plus body
 * properties for session and daily state.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class UserEntity(
    @SerializedName("avatarImg")
    var avatarImg: String?,
    @SerializedName("birthday")
    var birthday: String?,
    @SerializedName("certificate")
    val certificate: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("idCode")
    val idCode: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("nickname")
    var nickName: String?,
    @SerializedName("password")
    val password: String?,
    @SerializedName("phone")
    var phone: String?,
    @SerializedName("sex")
    var sex: String?,
    @SerializedName("signature")
    var signature: String?,
    @SerializedName("openId")
    var openId: String?
) {
    /**
     * Body properties sit outside the data-class equals, hashCode, toString and copy, so a copy
     * resets them to these initial values.
     */
    var houseEntity: HouseEntity? = null//业主首次选地址
    var signIn = 0//是否签到
    var shareCount: Int? = 0//今日分享次数
    var token: String? = ""
    var integral: String? = "0"//积分
    var activity: String? = "0"//活跃
    /**
     * Coordinates are kept as decimal strings, starting at "0.0".
     */
    var longitude: String? = "0.0"
    var latitude: String? = "0.0"

}
