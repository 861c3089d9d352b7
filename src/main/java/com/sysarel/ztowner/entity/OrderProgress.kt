/*
 * One progress entry of time, title and content, all three required.
 */
package com.sysarel.ztowner.entity

data class OrderProgress(
	val time: String,
	val content: String,
	val title: String,
)
