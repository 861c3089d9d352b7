/*
 * Holds one repair record as read from JSON by Gson: each of the 38 annotated properties takes the
 * JSON key of the same spelling, and the unannotated list property falls back to Gson's default of
 * using the property name. Expect, state and type are read as nullable Int, and every other
 * annotated property is a nullable String. So a key that is absent or null yields null rather than
 * a default value. Timestamps, image and voice references stay as raw strings, so any parsing or
 * splitting happens wherever the entity is consumed.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equality, hashCode and copy cover all 39 constructor properties, including
 * the nested HandleList entries in list. Two records with the same id but different handler
 * details therefore compare unequal.
 */
data class RepairEntity(
    @SerializedName("classification")
    val classification: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("deviceAddress")
    val deviceAddress: String?,
    @SerializedName("deviceCode")
    val deviceCode: String?,
    @SerializedName("deviceName")
    val deviceName: String?,
    @SerializedName("deviceState")
    val deviceState: String?,
    @SerializedName("expect")
    val expect: Int?,
    @SerializedName("expectTime")
    val expectTime: String?,
    @SerializedName("handlerTime")
    val handlerTime: String?,
    @SerializedName("handlerUser")
    val handlerUser: String?,
    @SerializedName("handlerUserId")
    val handlerUserId: String?,
    @SerializedName("handlerUserPhone")
    val handlerUserPhone: String?,
    @SerializedName("houses")
    val houses: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("imgs")
    val imgs: String?,
    @SerializedName("processResult")
    val processResult: String?,
    @SerializedName("propertyId")
    val propertyId: String?,
    @SerializedName("repairAddress")
    val repairAddress: String?,
    @SerializedName("repairCategory")
    val repairCategory: String?,
    @SerializedName("repairCategoryId")
    val repairCategoryId: String?,
    @SerializedName("repairLevel")
    val repairLevel: String?,
    @SerializedName("repairLevelId")
    val repairLevelId: String?,
    @SerializedName("repairObjectId")
    val repairObjectId: String?,
    @SerializedName("repairPhone")
    val repairPhone: String?,
    @SerializedName("repairType")
    val repairType: String?,
    @SerializedName("repairTypeId")
    val repairTypeId: String?,
    @SerializedName("repairLevelColor")
    val repairLevelColor: String?,
    @SerializedName("repairUser")
    val repairUser: String?,
    @SerializedName("repairUserId")
    val repairUserId: String?,
    @SerializedName("search")
    val search: String?,
    @SerializedName("sign")
    val sign: String?,
    @SerializedName("state")
    val state: Int?,
    @SerializedName("time")
    val time: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("voice")
    val voice: String?,
    @SerializedName("voiceTime")
    val voiceTime: String?,
    @SerializedName("resultImg")
    val resultImg: String?,
    val list: List<HandleList>
)
