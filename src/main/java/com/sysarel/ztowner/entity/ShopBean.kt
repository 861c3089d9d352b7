/*
 * Immutable shop record in which every field has a default, so it can be built with no arguments.
 */
package com.sysarel.ztowner.entity

/**
 * averagePrice and sales are strings that default to "0", not numbers, and tags defaults to an
 * empty list.
 */
data class ShopBean(
    val address: String = "",
    val averagePrice: String = "0",
    val distance: Int = 0,
    val id: Int = 0,
    val deliveryTime:Int = 0,
    val name: String = "",
    val lonLat: String = "",
    val sales: String = "0",
    val score: Double = 0.0,
    val shopImage: String = "",
    val operationBeginTime: String = "",
    val linkPhone: String = "",
    val phone: String = "",
    val tags: List<String>  = emptyList(),
    val isUrl: Int = 0,
    val urlType: Int = 0,
    val urlHtml: String = "",
    val content: String = ""
)
