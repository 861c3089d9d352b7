package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One complaint; backMsg is the property's reply and stays null until there is one.
 */
@Parcelize
data class FuckBean(
    val headImg: String = "",
    val nickname: String = "",
    val content: String = "",
    val imgs: String = "",
    val time: String = "",
    val backMsg: String? = null
) : Parcelable
