/*
 * Binds a ShopBean into a shop row: a top-rounded image with a default fallback, name, address,
 * distance in metres, an average price and monthly sales line, and one inflated tag view per entry
 * in tags.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ShopBean

/**
 *商户
 */
class ShopAdapter : BaseQuickAdapter<ShopBean, SimpleViewHolder>(R.layout.item_shop) {
    override fun convert(helper: SimpleViewHolder?, item: ShopBean?) {
        GlideHelper.loadCustomRoundImageTop(
            item?.shopImage ?: "",
            helper?.getView<ImageView>(R.id.iv_shop) ?: throw NullPointerException(),6f,R.mipmap.default_img)
        helper?.setText(R.id.tv_title, item?.name)
        helper?.setText(R.id.tv_address, item?.address)
        helper?.setText(R.id.tv_distance, "${item?.distance}m")
        helper?.setText(R.id.tv_remark, "人均¥${item?.averagePrice} | 月售${item?.sales}")

        val ll = helper?.getView<LinearLayout>(R.id.ll_tags)
        // Removing the old tags first keeps a recycled row from stacking tags across binds; a null
        // tags list leaves the row with none.
        ll?.removeAllViews()
        item?.tags?.forEach {
            val tag = mLayoutInflater.inflate(R.layout.item_shop_tag, null)
            tag.findViewById<TextView>(R.id.tv_tag).text = it
            ll?.addView(tag)
        }


    }
}
