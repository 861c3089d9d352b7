/*
 * Data holder whose three string fields all default to empty strings.
 */
package com.sysarel.ztowner.entity

data class HomeConsultantsEntity(
    val id: String = "",
    val name: String = "",
    val avatar: String = ""
)
