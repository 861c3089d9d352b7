/*
 * Gson wrapper that pairs a year string with a list of bills.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class BillResponse(
    @SerializedName("data")
    val data: List<BillEntity>,
    @SerializedName("year")
    val year: String
)
