/*
 * Holds one order's address, freight, payment, shop and buyer details; every field defaults to
 * empty text or zero, so an instance can be built with no arguments.
 */
package com.sysarel.ztowner.entity

data class OrderDetail(
	val address: String = "",
	val freightIntegral: Int = 0,
	val freightMoney: Double = 0.0,
	val freightWay: Int = 0,
	val shopId: Int = 0,
	val goods: String = "",
	val insertTime: String = "",
	val orderNo: String = "",
	val payIntegral: Int = 0,
	val payMoney: Double = 0.0,
	val phone: String = "",
	val state: Int = 0,
	val userName: String = "",
)
