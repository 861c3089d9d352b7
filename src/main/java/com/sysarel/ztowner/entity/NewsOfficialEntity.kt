/*
 * Parcelable data holder generated by @Parcelize; type defaults to 0 and the six string fields to
 * empty.
 */
package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsOfficialEntity(
    val id: String = "",
    val type: Int = 0,
    val title: String = "",
    val introduction: String = "",
    val img: String = "",
    val time: String = "",
    val number: String = ""
) : Parcelable
