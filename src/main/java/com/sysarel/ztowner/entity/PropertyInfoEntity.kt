package com.sysarel.ztowner.entity

/**
 * content is HTML; without a video the introduceImg cover is shown.
 */
data class PropertyInfoEntity(
    val content: String = "",
    val video: String = "",
    val introduceImg: String = "",
    val floorPlan: List<FloorPlan> = emptyList()
)
