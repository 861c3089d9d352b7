/*
 * Lists SimpleMapEntity items from layout_building_item, binding only each item's name into
 * tv_building_name.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.SimpleMapEntity

class BuildingAdapter : BaseQuickAdapter<SimpleMapEntity, SimpleViewHolder>(R.layout.layout_building_item) {
    override fun convert(helper: SimpleViewHolder?, item: SimpleMapEntity?) {
        helper?.setText(R.id.tv_building_name, item?.name)
    }
}
