/*
 * Maps one JSON object onto an immutable record through Gson, and each @SerializedName pins its
 * JSON key, so renaming a property leaves parsing unchanged.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * No property has a default here, unlike the two other entities.
 */
data class HouseCheckEntity(
        @SerializedName("id")
        val id: String,
        @SerializedName("ownerId")
        val ownerId: String,
        @SerializedName("ownerName")
        val ownerName: String,
        @SerializedName("ownerPhone")
        val ownerPhone: String,
        @SerializedName("state")
        val state: Int,
        @SerializedName("time")
        val time: String,
        @SerializedName("type")
        val type: Int,
        @SerializedName("updateTime")
        val updateTime: String
)
