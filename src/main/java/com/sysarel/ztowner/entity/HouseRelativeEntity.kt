/*
 * Gson maps a house relation reply into an Int homeowner field, the Owner's profile and a review
 * status. The JSON key review fills the property named state, so renaming the Kotlin property
 * leaves the JSON key that is read unchanged.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class HouseRelativeEntity(
    @SerializedName("homeowner")
    val homeowner: Int,
    @SerializedName("owner")
    val owner: Owner,
    @SerializedName("review")
    val state: Int?
) {
    /**
     * Only id and phone are declared non-null.
     */
    data class Owner(
        @SerializedName("avatarImg")
        val avatarImg: String?,
        @SerializedName("birthday")
        val birthday: String?,
        @SerializedName("certificate")
        val certificate: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("idCode")
        val idCode: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("password")
        val password: String?,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("sex")
        val sex: String?,
        @SerializedName("signature")
        val signature: String?
    )
}
