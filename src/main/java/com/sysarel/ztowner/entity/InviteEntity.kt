/*
 * Gson maps a num string plus a list of InviteRecord account-date pairs.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class InviteEntity(
    @SerializedName("num")
    val num: String,
    @SerializedName("list")
    val list: List<InviteRecord>
) {
    /**
     * Both fields are non-null Strings.
     */
    data class InviteRecord(
        @SerializedName("account")
        val account: String,
        @SerializedName("date")
        val date: String
    )
}
