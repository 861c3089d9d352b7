/*
 * Binds a GoodsBean into a search result row: name, shop, spec and price text, the old price
 * struck through, and an image rounded with radius 6f that falls back to R.mipmap.default_img.
 */
package com.sysarel.ztowner.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.GoodsBean

/**
 *商品adapter
 */
class SearchGoodsAdapter : BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_search_goods) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {
        helper
            ?.setText(R.id.tv_title, item?.name)
            ?.setText(R.id.tv_shop, item?.shopName)
            ?.setText(R.id.tv_gui, item?.specValue)
            ?.setText(R.id.tv_price, item?.price)
        helper!!.getView<TextView>(R.id.tv_ori_price).apply {
            text = "¥${item?.oldPrice}"
            // OR keeps the view's existing paint flags, and binding the same recycled view again
            // leaves the strike flag set only once.
            paintFlags = paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        helper.getView<ImageView>(R.id.iv_img).let {
            GlideHelper.loadRoundImage(item?.goodsImg, 6f, it, R.mipmap.default_img)
        }
    }

}
