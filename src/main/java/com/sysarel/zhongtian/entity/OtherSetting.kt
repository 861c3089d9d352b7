/*
 * Immutable data record with access, code, id, name and user, all defaulted.
 */
package com.sysarel.zhongtian.entity

data class OtherSetting (
    val access: Int = 0,
    val code: String = "",
    val id: String = "",
    val name: String = "",
    val user: String = ""
)
