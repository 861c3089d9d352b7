package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * Shop payment answer: the signed fields for a WeChat payment, or orderString for Alipay.
 */
data class ShopPayEntity(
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
    val sign: String?,
    @SerializedName("orderString")
    val orderString: String?
)
