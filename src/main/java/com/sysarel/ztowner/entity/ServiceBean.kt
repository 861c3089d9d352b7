/*
 * Immutable pair of shop and sys strings with value-based equality.
 */
package com.sysarel.ztowner.entity

data class ServiceBean (val shop :String , val sys:String)
