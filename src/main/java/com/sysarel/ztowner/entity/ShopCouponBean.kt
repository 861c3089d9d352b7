/*
 * Immutable shop coupon listing whose fields all have defaults.
 */
package com.sysarel.ztowner.entity

/**
 * Prices and distance are strings; discount defaults to "0" and the others to empty.
 */
data class ShopCouponBean(
    val address: String = "",
    val cover: String = "",
    val distance: String = "",
    val id: Int = 0,
    val lonLat: String = "",
    val discount: String = "0",
    val name: String = "",
    val oldPrice: String = "",
    val price: String = "",
    val soldNumber: Int = 0
)
