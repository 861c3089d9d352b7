/*
 * Binds each CityBean to the shared filter item layout, showing only its name; items must be
 * non-null because the name is read directly.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CityBean

class CityItemAdapter : BaseQuickAdapter<CityBean, SimpleViewHolder>(R.layout.item_filter_item){
    override fun convert(helper: SimpleViewHolder?, item: CityBean) {
        helper?.setText(R.id.tv_name,item.name)
    }
}
