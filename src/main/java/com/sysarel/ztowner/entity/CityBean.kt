/*
 * City record whose string fields default to empty and parentId to zero.
 */
package com.sysarel.ztowner.entity

data class CityBean(
    val citycode: String = "",
    val code: String = "",
    val english: String = "",
    val id: String = "",
    val name: String = "",
    val parentId: Int = 0
)
