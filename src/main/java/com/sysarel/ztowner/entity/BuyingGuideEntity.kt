/*
 * Data holder whose four string fields all default to empty strings.
 */
package com.sysarel.ztowner.entity

data class BuyingGuideEntity(
    val id: String = "",
    val title: String = "",
    val img: String = "",
    val time: String = ""
)
