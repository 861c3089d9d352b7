/*
 * Gson fills this immutable data class from the JSON keys audited, underReview and housesId, and
 * housesId may be null.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class OwnerStatusEntity(
    @SerializedName("audited")
    val audited: Int,
    @SerializedName("underReview")
    val underReview: Int,
    @SerializedName("housesId")
    val housesId: String?,

    )
