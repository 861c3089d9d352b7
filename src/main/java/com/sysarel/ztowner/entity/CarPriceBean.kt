/*
 * Price summary that keeps integral and price as strings; all three fields have defaults.
 */
package com.sysarel.ztowner.entity

data class CarPriceBean(
    val integral: String = "",
    val number: Int = 0,
    val price: String = ""
)
