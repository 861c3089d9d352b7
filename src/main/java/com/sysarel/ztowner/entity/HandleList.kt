/*
 * Holds a record of id, image, result, time, type and user values; @Parcelize generates the
 * Parcelable code so it can travel in a Bundle.
 */
package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HandleList(
    val id: String = "",
    val img: String = "",
    val qzImg: String = "",
    val result: String = "",
    val time: String = "",
    val type: Int = 0,
    val user: String = ""
) : Parcelable
