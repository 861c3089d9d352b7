/*
 * Binds a PropertyEntity into a second-hand property row: address, phone, a cover rounded at the
 * top, and a navigation icon whose taps reuse the item click listener.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.PropertyEntity

/**
 * @Description 二手房产
 */
class SellPropertyAdapter :
    BaseQuickAdapter<PropertyEntity, SimpleViewHolder>(R.layout.layout_sell_property_item) {
    override fun convert(helper: SimpleViewHolder?, item: PropertyEntity?) {
        helper?.setText(R.id.tv_address, item?.address)
        helper?.setText(R.id.tv_info, item?.phone)
        // A null image URL or a missing cover view throws NullPointerException rather than
        // loading.
        GlideHelper.loadCustomRoundImageTop(item?.img ?: throw NullPointerException(),
            helper?.getView<ImageView>(R.id.iv_cover) ?: throw NullPointerException(),8f)
        helper?.getView<ImageView>(R.id.iv_nav)?.setOnClickListener {
            // The tapped icon view is passed as the view argument, with the row's current layout
            // position.
            onItemClickListener?.onItemClick(this, it, helper.layoutPosition)
        }
    }
}
