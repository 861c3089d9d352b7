/*
 * Binds one goods line inside an order-confirmation shop block: name, quantity, rounded cover, and
 * a price. The price is shown either as a points amount or as a currency amount, chosen by
 * priceType. Each form gets a size span on its unit text only.
 */
package com.sysarel.ztowner.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.GoodsBean

import org.jetbrains.anko.dip

class OrderGoodsAdapter : BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_order_goods) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {

        helper?.setText(R.id.tv_name, item?.name)
            ?.setText(R.id.tv_number, "x${item?.number}")

        val view = helper?.getView<ImageView>(R.id.iv_cover)

        // The cover uses goodsImg, corner radius 6 and default_img as its placeholder; iv_cover
        // must exist in the layout for the !! to pass.
        GlideHelper.loadRoundImage(item?.goodsImg, 6f, view!!, R.mipmap.default_img)
        // priceType "1" means the goods are paid with points
        if (item?.priceType == "1") {
            // For example, integral 200 gives "200积分"; the span from length−2 to length covers
            // just the two-character unit, sizing it at 14dp.
            val format = String.format("%s积分", item.integral)
            val ss = SpannableString(format)
            ss.setSpan(
                AbsoluteSizeSpan(mContext.dip(14)),
                format.length - 2,
                format.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            helper?.setText(R.id.tv_price, ss)

        } else {
            val format = String.format("¥%s", item?.price)
            val ss = SpannableString(format)
            // Only the leading "¥" at index 0 is sized at 12dp.
            ss.setSpan(AbsoluteSizeSpan(mContext.dip(12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            helper?.setText(R.id.tv_price, ss)
        }

    }
}
