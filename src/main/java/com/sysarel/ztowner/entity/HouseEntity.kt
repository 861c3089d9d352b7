/*
 * Gson maps JSON fields to this house record by serialized name, and Parcelize generates its
 * Parcelable code for passing between Android components.
 */
package com.sysarel.ztowner.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Only state is declared nullable.
 */
@Parcelize
data class HouseEntity(
    @SerializedName("buildingName")
    val buildingName: String,   // 单元
    @SerializedName("code")
    val code: String,           // 房号
    @SerializedName("housesId")
    val housesId: String,       // 房id
    @SerializedName("propertyName")
    val propertyName: String,   // 小区名
    @SerializedName("propertyId")
    val propertyId: String,   // 小区id
    @SerializedName("unitName")
    val unitName: String,       // 楼号
    @SerializedName("state")
    val state:String?
):Parcelable
