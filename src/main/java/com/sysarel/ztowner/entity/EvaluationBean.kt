package com.sysarel.ztowner.entity

/**
 * imgs is a comma-separated list of image URLs; score is the number of stars.
 */
data class EvaluationBean(
    val headImg: String = "",
    val nickname: String = "",
    val content: String = "",
    val imgs: String = "",
    val score: Int = 0
)
