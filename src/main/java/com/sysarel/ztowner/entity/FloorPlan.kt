/*
 * Parcelable data holder whose six string fields default to empty; @Parcelize generates its parcel
 * code.
 */
package com.sysarel.ztowner.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FloorPlan(
    val name: String = "",
    val img: String = "",
    val constructionArea: String = "",
    val housesType: String = "",
    val decoration: String = "",
    val description: String = ""
) : Parcelable
