/*
 * Holds a WeChat user-info JSON reply parsed by Gson, with each field bound to its JSON key
 * through @SerializedName.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * Only errcode and errmsg are nullable, because an error reply carries them instead of profile
 * fields; Gson sets fields by reflection, so missing keys can leave the non-null ones null.
 */
data class WxUserResponse(
    @SerializedName("city")
    val city: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("headimgurl")
    val headimgurl: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("openid")
    val openid: String,
    @SerializedName("privilege")
    val privilege: List<String>,
    @SerializedName("province")
    val province: String,
    @SerializedName("sex")
    val sex: Int,
    @SerializedName("unionid")
    val unionid: String,
    @SerializedName("errcode")
    val errcode: Int?,
    @SerializedName("errmsg")
    val errmsg: String?
)
