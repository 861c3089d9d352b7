package com.sysarel.ztowner.entity

/**
 * House layout of the home panel; state 1 to 8 runs from unbuilt to rented.
 */
data class ApartmentLayoutEntity(
    val area: String = "",
    val type: String = "",
    val decoration: String = "",
    val state: Int = 0
)
