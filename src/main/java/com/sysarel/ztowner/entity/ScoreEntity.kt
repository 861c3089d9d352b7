package com.sysarel.ztowner.entity

/**
 * One points record; number is negative when points were spent.
 */
data class ScoreEntity(
    val comment: String = "",
    val insertTime: String = "",
    val number: Int = 0
)
