/*
 * Binds each CategoryBean to the filter item layout by showing its name; the item parameter is
 * non-null, so the name is read directly.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CategoryBean

class FilterItemAdapter : BaseQuickAdapter<CategoryBean, SimpleViewHolder>(R.layout.item_filter_item){
    override fun convert(helper: SimpleViewHolder?, item: CategoryBean) {
        helper?.setText(R.id.tv_name,item.name)
    }
}
