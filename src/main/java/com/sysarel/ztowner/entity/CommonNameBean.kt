/*
 * Named item whose checked flag is its only mutable field, so it can be toggled without copying.
 */
package com.sysarel.ztowner.entity

data class CommonNameBean(val name: String = "", var checked: Boolean = false, val id:Int = 0)
