package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Expandable floor row holding its rooms; it reports view type 0, rooms report 1.
 */
class FloorEntity(val name: String) : AbstractExpandableItem<RoomEntity>(), MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
