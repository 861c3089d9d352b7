/*
 * Renders a goods row in the disabled section of the shopping cart from a GoodsBean: name, a
 * rounded image, and a price styled by price type, plus the old price struck through.
 * Points-priced goods show the integral value with a larger unit suffix, while other goods show a
 * yuan price per portion with a smaller currency sign.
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
import com.sysarel.ztowner.entity.GoodsBean

import org.jetbrains.anko.dip

class DisableGoodsAdapter : BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_shopping_car_disable) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {
        helper?.setText(R.id.tv_name, item?.name)
        GlideHelper.loadRoundImage(item?.goodsImg, 6f,
                helper?.getView<ImageView>(R.id.iv_icon)!!,
                R.mipmap.default_img)
        if (item?.priceType == "1"){
            //积分
            val priceStr = String.format("%s积分", item?.integral)
            val span = SpannableString(priceStr)
            // The span covers the last two characters, which is the points suffix; for example, an
            // integral of 200 gives "200积分", and the suffix is sized at 14dp converted to pixels
            // by dip.
            span.setSpan(AbsoluteSizeSpan(mContext.dip(14)), priceStr.length - 2, priceStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper?.setText(R.id.tv_price, span)
        }else{
            val priceStr = String.format("¥%s/份", item?.price)
            val span = SpannableString(priceStr)
            // For a price of "9.9" the text is "¥9.9/份": index 0, the "¥", gets 12dp, and the span
            // from the "/" to the end covers "/份" at 14dp. AbsoluteSizeSpan takes pixels here, so
            // dip converts the sizes first.
            span.setSpan(AbsoluteSizeSpan(mContext.dip(12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(AbsoluteSizeSpan(mContext.dip(14)), priceStr.indexOf("/"), priceStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper?.setText(R.id.tv_price, span)
        }
        val origin = helper?.getView<TextView>(R.id.tv_origin)
        origin?.apply {
            // The strike-through is OR-ed into the existing paint flags, so any flags already set
            // on the view stay in place.
            this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        origin!!.text = String.format("¥%s", item?.oldPrice)
    }

}
