/*
 * Binds each CityEntity row by writing the entity's name into the city label of the city item
 * layout.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CityEntity

class CityAdapter : BaseQuickAdapter<CityEntity, SimpleViewHolder>(R.layout.layout_city_item) {
    override fun convert(helper: SimpleViewHolder?, item: CityEntity?) {
        helper?.setText(R.id.tv_city, item?.name)
    }
}
