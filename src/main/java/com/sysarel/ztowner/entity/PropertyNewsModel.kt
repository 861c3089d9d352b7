/*
 * Data holder whose four string fields all default to empty strings.
 */
package com.sysarel.ztowner.entity

data class PropertyNewsModel(
    val id: String = "",
    val title: String = "",
    val introduction: String = "",
    val img: String = ""
)
