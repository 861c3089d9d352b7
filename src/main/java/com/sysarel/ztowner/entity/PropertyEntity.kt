package com.sysarel.ztowner.entity

/**
 * A property for sale; lat and lan are the latitude and longitude as strings.
 */
data class PropertyEntity(
    val id: String = "",
    val address: String = "",
    val phone: String = "",
    val img: String = "",
    val lat: String = "",
    val lan: String = ""
)
