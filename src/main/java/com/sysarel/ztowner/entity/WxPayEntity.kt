package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * Server-signed fields handed unchanged to the payment request.
 */
data class WxPayEntity(
    @SerializedName("appid")
    val appid: String?,
    @SerializedName("partnerid")
    val partnerid: String?,
    @SerializedName("prepayid")
    val prepayid: String?,
    @SerializedName("package")
    val packageX: String?,
    @SerializedName("noncestr")
    val noncestr: String?,
    @SerializedName("timestamp")
    val timestamp: String?,
    @SerializedName("sign")
    val sign: String?
)
