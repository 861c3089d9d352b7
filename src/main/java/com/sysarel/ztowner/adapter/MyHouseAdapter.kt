/*
 * Shows each house as its property name plus a location line built by joining building, unit and
 * code.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseEntity

class MyHouseAdapter : BaseQuickAdapter<HouseEntity, SimpleViewHolder>(R.layout.layout_my_house_item) {

    override fun convert(helper: SimpleViewHolder?, item: HouseEntity?) {
        // Skipping null or empty parts keeps "null" out of the text; building "B2", no unit and
        // code "101" give "B2101", with no separator between parts.
        val stringBuilder = StringBuilder()
        if (!item?.buildingName.isNullOrEmpty()) {
            stringBuilder.append(item?.buildingName)
        }
        if (!item?.unitName.isNullOrEmpty()) {
            stringBuilder.append(item?.unitName)
        }
        if (!item?.code.isNullOrEmpty()) {
            stringBuilder.append(item?.code)
        }
        helper?.setText(R.id.tv_home_name, item?.propertyName)?.setText(R.id.tv_location, stringBuilder)
    }

}
