/*
 * Binds a GoodsBean into a shop goods row: name, spec, price, a struck-through old price and a
 * rounded image. The cart icon is registered as a child click target.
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

class ShopGoodsAdapter : BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_shop_goods) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {
        helper
            ?.setText(R.id.tv_title, item?.name)
            ?.setText(R.id.tv_gui, item?.specValue)
            ?.setText(R.id.tv_price, item?.price)

        // helper!! throws on a null holder; the strike flag is OR-ed in, so the other paint flags
        // remain.
        helper!!.getView<TextView>(R.id.tv_ori_price).apply {
            text = "¥${item?.oldPrice}"
            paintFlags = paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        helper.getView<ImageView>(R.id.iv_img).let {
            GlideHelper.loadRoundImage(item?.goodsImg, 6f, it, R.mipmap.default_img)
        }

        helper.addOnClickListener(R.id.iv_cart)
    }
}
