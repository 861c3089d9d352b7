package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysarel.ztowner.adapter.FloorAdapter

/**
 * One room row under a floor, drawn with FloorAdapter's room layout.
 */
class RoomEntity(val name: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return FloorAdapter.ITEM_TYPE_ROOM
    }
}
