package com.sysarel.ztowner.entity

import java.io.Serializable

/**
 * One shop's goods in the cart or order; id is the shop id. check, distribution and couponBean
 * hold the choices made on screen.
 */
data class ShoppingCarItem(
    val id: String,
    val name: String,
    val list: List<GoodsBean>,
    var couponBean: CouponBean? = null
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore them.
     */
    var check = false
    var distribution = true
}
