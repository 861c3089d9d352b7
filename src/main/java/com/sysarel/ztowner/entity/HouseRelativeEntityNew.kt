/*
 * Pairs one HouseEntity with its list of OwnerCheckEntity records, read by Gson.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class HouseRelativeEntityNew(
    @SerializedName("houses")
    val houses: HouseEntity,
    @SerializedName("owner")
    val owner: List<OwnerCheckEntity>
)
