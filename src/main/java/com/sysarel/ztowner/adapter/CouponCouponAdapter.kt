/*
 * Fills a coupon card from a ShopCouponBean: a cover image with rounded top corners, the name and
 * address, a price with a smaller currency sign, the discount, the distance, the sold count and a
 * struck-through original price. Everything runs in one convert call per row.
 */
package com.sysarel.ztowner.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ShopCouponBean

class CouponCouponAdapter : BaseQuickAdapter<ShopCouponBean, SimpleViewHolder>(R.layout.item_coupon_goods) {
    override fun convert(helper: SimpleViewHolder?, item: ShopCouponBean?) {
        val cover = item?.cover ?: ""
        // The cover is loaded with a 6f radius on the top corners, and default_img is shown while
        // loading or on failure.
        GlideHelper.loadCustomRoundImageTop(cover, helper?.getView<ImageView>(R.id.iv_icon)!!, 6f, R.mipmap.default_img)
        var priceTxt = String.format("¥%s", item?.price)
        val span = SpannableString(priceTxt)
        // Only the first character, the currency sign, is set to 12dp (the true flag means dip
        // units), so "¥25" renders a small "¥" beside a full-size "25".
        span.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper?.setText(R.id.tv_name, item?.name)
                ?.setText(R.id.tv_address, item?.address)
                ?.setText(R.id.tv_price, span)
                ?.setText(R.id.tv_discount, String.format("%s折", item?.discount))
                ?.setText(R.id.tv_distance, String.format("%sm", item?.distance))
                ?.setText(R.id.tv_sale_count, String.format("已售%d", item?.soldNumber))
        helper?.getView<TextView>(R.id.tv_origin)?.apply {
            this.text = String.format("¥%s", item?.oldPrice)
            // The strike-through flag is OR-ed into the existing paint flags so that other flags
            // already on the view are kept.
            this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
