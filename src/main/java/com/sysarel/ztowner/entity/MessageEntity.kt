package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * type 1 is a message, 2 a notice; content may be HTML and imgs a comma-separated list.
 */
@Parcelize
data class MessageEntity(
    val title: String = "",
    val content: String = "",
    val imgs: String = "",
    val insertTime: String = "",
    val type: Int = 0
) : Parcelable
