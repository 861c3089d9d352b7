/*
 * Holds one goods entry's price, freight, shop and spec data, mostly as strings, and is
 * Serializable for Java serialization.
 */
package com.sysarel.ztowner.entity

import java.io.Serializable

/**
 * Only number and checked are var, so quantity and selection change in place; prices default to
 * "0.0" and shopId to "0".
 */
data class GoodsBean(
    val goodsId: String = "",
    val freightMoney: String = "",
    val goodsImg: String = "",
    val name: String = "",
    val classifyId: String = "",
    val classifyName: String = "",
    val freightType: String = "",
    val id: Int = 0,
    val integral: String = "",
    val isGroup: String = "",
    var number: String = "",
    val oldPrice: String = "0.0",
    val price: String = "0.0",
    val priceType: String = "",
    val shopId: String = "0",
    val shopName: String = "",
    val specValue: String = "",
    var checked: Boolean = false
) : Serializable
