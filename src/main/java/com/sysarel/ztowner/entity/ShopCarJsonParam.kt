/*
 * Shop, coupon and distribution settings plus goods, the only field without a default.
 */
package com.sysarel.ztowner.entity

data class ShopCarJsonParam(
    val shopId :Int = 0,
    val distribution: Boolean = true,
    val userCouponId: Int = 0,
    val goods: List<CarGoods>
)
