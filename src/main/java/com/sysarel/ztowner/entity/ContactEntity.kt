/*
 * Wraps one contact number that Gson reads from the contactNumber JSON key.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class ContactEntity(
    @SerializedName("contactNumber")
    val contactNumber: String
)
