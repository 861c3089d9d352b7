/*
 * Banner record; each field defaults to an empty string or zero.
 */
package com.sysarel.ztowner.entity

data class BannerBean(
    val content: String = "",
    val id: Int = 0,
    val img: String = "",
    val urlHtml: String = "",
    val urlType: Int = 0
)
