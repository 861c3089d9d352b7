/*
 * Pairs a goods id with a count; neither field has a default.
 */
package com.sysarel.ztowner.entity

data class CarGoods(
    val goodsId: Int,
    val number: Int
)
