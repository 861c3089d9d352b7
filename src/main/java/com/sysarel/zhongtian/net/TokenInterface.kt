/*
 * Contract for supplying token entries and saving or reading cookies.
 */
package com.sysarel.zhongtian.net

interface TokenInterface {
    fun token(): Map<String,String>?
    fun cookies(cookies: MutableSet<String>)
    fun cookies(): MutableSet<String>?
}
