package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Every room row reports view type 1, so an adapter must register its layout under that type.
 */
class RoomEntity(val name: String) : MultiItemEntity {
    override fun getItemType(): Int {
        return 1
    }
}
