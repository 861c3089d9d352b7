/*
 * Fills one grid cell of special goods with name, spec unit, points price, a struck-through old
 * price and a rounded image. Item clicks on these cells are set by SpecialTypeAdapter.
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

class SpecialGoodsAdapter : BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_special_goods) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {
        helper?.setText(R.id.tv_dname, item?.name)?.setText(R.id.tv_unit, item?.specValue)?.setText(R.id.tv_goods_integral, String.format("%s积分",item?.integral))
        helper?.getView<TextView>(R.id.tv_old_price)?.text = String.format("¥%s", item?.oldPrice)
        // OR adds the strike-through while keeping the view's other paint flags, so rebinding a
        // recycled view leaves it as it was.
        helper?.getView<TextView>(R.id.tv_old_price)?.paintFlags  = helper?.getView<TextView>(R.id.tv_old_price)?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG) ?: 0

        // The image view is asserted non-null.
        GlideHelper.loadRoundImage(item?.goodsImg,6f,helper?.getView<ImageView>(R.id.iv_goods_image)!!,R.mipmap.default_img)
    }
}
