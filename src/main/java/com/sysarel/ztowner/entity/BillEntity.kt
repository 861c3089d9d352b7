/*
 * Bill record mapped by Gson through @SerializedName; amount is a BigDecimal, so it keeps exact
 * decimals.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class BillEntity(
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("id")
    val id: String,
    @SerializedName("month")
    val month: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("year")
    val year: String,
    var detail: String?,
    var sum: String?
)
