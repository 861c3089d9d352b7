package com.sysarel.ztowner.entity

/**
 * type 2 marks an activity, other types are news.
 */
data class NewsEntity(
    val id: String = "",
    val type: Int = 0,
    val title: String = "",
    val name: String = "",
    val avatar: String = "",
    val img: String = "",
    val time: String = "",
    val readNum: Int = 0
)
