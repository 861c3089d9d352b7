/*
 * Declares a sectioned list of BuildingSubSection entries that starts with no data. It inflates
 * layout_building_sub_header for header entries and layout_building_sub_item for the others.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.BuildingSubSection

class BuildingSubAdapter : BaseSectionQuickAdapter<BuildingSubSection, SimpleViewHolder>(R.layout.layout_building_sub_item, R.layout.layout_building_sub_header, null) {
    override fun convertHead(helper: SimpleViewHolder?, item: BuildingSubSection?) {

    }

    override fun convert(helper: SimpleViewHolder?, item: BuildingSubSection?) {

    }
}
