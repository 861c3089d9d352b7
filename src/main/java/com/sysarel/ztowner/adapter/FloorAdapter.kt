/*
 * Shows a two-level expandable list with floors as group headers and rooms as their children. The
 * view type of each row picks its layout and binding branch, and tapping a floor header expands or
 * collapses its rooms through the base adapter, which inserts or removes the child rows after that
 * header.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.FloorEntity
import com.sysarel.ztowner.entity.RoomEntity

/**
 * The adapter starts with no data, so the list must be supplied later.
 */
class FloorAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, SimpleViewHolder>(null) {

    init {
        // Each item type must be registered before binding; a row whose type has no registered
        // layout cannot be inflated.
        addItemType(ITEM_TYPE_FLOOR, R.layout.layout_floor_item)
        addItemType(ITEM_TYPE_ROOM, R.layout.layout_room_item)
    }

    override fun convert(helper: SimpleViewHolder?, item: MultiItemEntity?) {
        when (helper?.itemViewType) {
            ITEM_TYPE_FLOOR -> {
                val floorEntity = item as? FloorEntity
                // The header icon follows the expanded state: unfold while open, fold while
                // closed.
                helper?.setTextViewDrawable(R.id.tv_floor_name, if (floorEntity?.isExpanded == true) R.mipmap.unfold else R.mipmap.fold, 0, 0, 0)
                        ?.setText(R.id.tv_floor_name, floorEntity?.name)
                helper?.itemView?.setOnClickListener {
                    // The position is read when the tap happens rather than at bind time, because
                    // expanding or collapsing other groups shifts the rows below them.
                    val pos = helper.adapterPosition
                    if (floorEntity?.isExpanded == true) {
                        collapse(pos)
                    } else {
                        expand(pos)
                    }
                }
            }
            ITEM_TYPE_ROOM -> {
                val roomEntity = item as? RoomEntity
                helper?.setText(R.id.tv_room_name, roomEntity?.name)
            }
        }
    }

    companion object {

        /**
         * FloorEntity and RoomEntity report these as their item types.
         */
        const val ITEM_TYPE_FLOOR = 0
        const val ITEM_TYPE_ROOM = 1
    }
}
