/*
 * Serializable address record; every field has a default, and only isDefault can change after
 * creation.
 */
package com.sysarel.ztowner.entity

import java.io.Serializable

data class AddressBean(
    val address: String = "",
    val id: Int = 0,
    var isDefault: Int = 0,
    val recipientName: String = "",
    val recipientPhone: String = ""
) : Serializable
