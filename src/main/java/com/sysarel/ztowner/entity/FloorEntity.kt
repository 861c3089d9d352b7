package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysarel.ztowner.adapter.FloorAdapter

/**
 * Expandable floor row holding its rooms, drawn with FloorAdapter's floor layout.
 */
class FloorEntity(val name: String) : AbstractExpandableItem<RoomEntity>(), MultiItemEntity {
    /**
     * Lets the expandable adapter tell floor rows apart from the rooms nested under them.
     */
    override fun getItemType(): Int {
        return FloorAdapter.ITEM_TYPE_FLOOR
    }
}
