package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * state "1" waiting, "2" visited, "3" not visited; sex 1 is male.
 */
@Parcelize
data class VisitorEntity(
    val visitorsName: String = "",
    val inviteTime: String = "",
    val state: String = "",
    val num: Int = 0,
    val sex: Int = 0
) : Parcelable
