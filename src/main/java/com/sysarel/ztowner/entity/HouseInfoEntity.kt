/*
 * Holds two display strings and a SimpleMapEntity, made Parcelable by Parcelize.
 */
package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HouseInfoEntity(
    val communityStr:String,
    val buildingStr:String,
    val data:SimpleMapEntity
): Parcelable
