/*
 * Describes an app version record that Gson fills from JSON, with one property per SerializedName
 * key; flag, forcedUpdate and type arrive as integers.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class VersionEntity(
    @SerializedName("fileUrl")
    val fileUrl: String,

    @SerializedName("flag")
    val flag: Int,

    @SerializedName("forcedUpdate")
    val forcedUpdate: Int,

    @SerializedName("id")
    val id: String,

    @SerializedName("insertTime")
    val insertTime: String,

    @SerializedName("insertUserId")
    val insertUserId: String,

    @SerializedName("type")
    val type: Int,

    @SerializedName("updateTime")
    val updateTime: String,

    @SerializedName("updateUserId")
    val updateUserId: String,

    @SerializedName("versionBulletin")
    val versionBulletin: String,

    @SerializedName("versionCode")
    val versionCode: String
)
