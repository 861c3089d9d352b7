/*
 * Holds one coupon record, Serializable so it can be passed whole through an Intent or Bundle.
 */
package com.sysarel.ztowner.entity

import java.io.Serializable

/**
 * couponName: type 0 with fullPayMoney 100 and money 20 yields 满100减20; any other type with money
 * 8.5 yields 8.5折.
 */
data class CouponBean(
    val buyMoney: Int = 0,
    val couponType: Int = 0,
    val day: Int = 0,
    val expiryDate: String = "",
    val expiryType: String = "",
    val fullPayMoney: String = "",
    val id: Int = 0,
    val isOverlapUse: Int = 0,
    val money: String = "",
    val orderDiscount: Double = 0.0,
    val payDiscount: Double = 0.0,
    var receive: Int = 0,
    val ruleName: String = "",
    val shopId: Int = 0,
    val shopName: String = "",
    val startDate: String = "",
    val userCouponId: Int = 0,
    val way: Int = 0
) : Serializable{
    //优惠券名称（满xx减xx，或xx折）
    val couponName get() :String = if (couponType == 0) "满${fullPayMoney}减${money}" else "${money}折"
}
