/*
 * Holds the single orderString value Gson reads from a JSON reply.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class ZfbPayEntity(
    @SerializedName("orderString")
    val orderString: String
)
