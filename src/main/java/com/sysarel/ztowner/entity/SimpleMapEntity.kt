package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A named node (community, building, unit) and the dataType of its children.
 */
@Parcelize
data class SimpleMapEntity(
    val dataType: Int = 0,
    val id: String = "",
    val name: String = ""
) : Parcelable
