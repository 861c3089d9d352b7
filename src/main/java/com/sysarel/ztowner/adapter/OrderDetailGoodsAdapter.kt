/*
 * Binds one goods line of an order detail: its name, a quantity shown as "x" plus the number, a
 * rounded cover image, and a price string prefixed with a currency sign whose size is set
 * separately.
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
import com.sysarel.ztowner.entity.OrderGoodsBean

import org.jetbrains.anko.dip

class OrderDetailGoodsAdapter : BaseQuickAdapter<OrderGoodsBean, SimpleViewHolder>(R.layout.item_order_goods){
    override fun convert(helper: SimpleViewHolder?, item: OrderGoodsBean?) {
        helper?.setText(R.id.tv_name, item?.name)
            ?.setText(R.id.tv_number, "x${item?.number}")

        val view = helper?.getView<ImageView>(R.id.iv_cover)

        // The cover has corner radius 6 and default_img as its placeholder; the layout must
        // contain iv_cover or the !! throws.
        GlideHelper.loadRoundImage(item?.img, 6f, view!!, R.mipmap.default_img)
        val format = String.format("¥%s", item?.price)
        val ss = SpannableString(format)
        // Only index 0, the "¥" sign, is sized at 12dp, so "¥12.5" shows a smaller sign before an
        // unchanged number.
        ss.setSpan(AbsoluteSizeSpan(mContext.dip(12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        helper?.setText(R.id.tv_price,ss)

    }
}
