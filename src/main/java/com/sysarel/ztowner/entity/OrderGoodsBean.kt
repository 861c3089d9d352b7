/*
 * One goods entry, where number and price are text and price defaults to "0.0".
 */
package com.sysarel.ztowner.entity

data class OrderGoodsBean(
	val id: Int = 0,
	val img: String = "",
	val name: String = "",
	val number: String = "",
	val price: String = "0.0",
)
