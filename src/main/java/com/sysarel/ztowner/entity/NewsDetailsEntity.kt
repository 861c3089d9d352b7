package com.sysarel.ztowner.entity

/**
 * state, signState and signUp are 1 while the activity runs, sign-up is open and this user may
 * still sign up; laveIntegral and limit arrive as strings.
 */
data class NewsDetailsEntity(
    val title: String = "",
    val name: String = "",
    val avatar: String = "",
    val time: String = "",
    val img: String = "",
    val imgs: String = "",
    val content: String = "",
    val address: String = "",
    val readNum: Int = 0,
    val useIntegral: Int = 0,
    val laveIntegral: String = "",
    val limit: String = "",
    val state: Int = 0,
    val signState: Int = 0,
    val signUp: Int = 0
)
