/*
 * Draws one goods line inside a cart shop row: name, quantity, rounded image, a price with sized
 * parts, a struck old price and the check state. Taps on the check, add and remove views are only
 * registered here and are handled by the child-click listener that ShoppingCarAdapter sets.
 */
package com.sysarel.ztowner.adapter

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.GoodsBean
import org.jetbrains.anko.dip

class ShoppingCarGoodsAdapter :
    BaseQuickAdapter<GoodsBean, SimpleViewHolder>(R.layout.item_shopping_car_goods) {
    override fun convert(helper: SimpleViewHolder?, item: GoodsBean?) {
        helper?.setText(R.id.tv_dname, item?.name)?.setText(R.id.tv_number, item?.number)
        GlideHelper.loadRoundImage(item?.goodsImg,6f,helper?.getView<ImageView>(R.id.img_home)!!,R.mipmap.default_img)
        // priceType "1" shows the integral with a 积分 suffix, and any other value, null included,
        // shows price per spec value.
        if (item?.priceType == "1") {
            val string = String.format("%s积分", item.integral)
            val priceString = SpannableString(string)
            //设置字体大小
            val size = mContext.dip(14)
            // Spans the last two characters, the suffix: integral 100 gives "100积分", length 5,
            // span 3 to 5.
            priceString.setSpan(
                AbsoluteSizeSpan(size),
                string.length - 2,
                string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            helper?.setText(R.id.tv_price, priceString)
        } else {
            val string = String.format("¥%s/%s", item?.price, item?.specValue)
            val priceString = SpannableString(string)
            //设置字体大小
            val size = mContext.dip(12)
            priceString.setSpan(
                AbsoluteSizeSpan(size),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Runs from the first "/" to the end, so "¥12.5/kg" gets ¥ at 12dp and "/kg" at 14dp.
            val specSize = mContext.dip(14)
            priceString.setSpan(
                AbsoluteSizeSpan(specSize),
                string.indexOf("/"),
                string.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            helper?.setText(R.id.tv_price, priceString)
        }

        // OR adds the strike-through while keeping the view's other paint flags, so rebinding a
        // recycled view changes nothing.
        val tvPrice = helper?.getView<TextView>(R.id.tv_old_price)
        //添加删除线
        tvPrice?.paintFlags = tvPrice?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG) ?: 0
        tvPrice?.text = String.format("¥%s", item?.oldPrice)

        helper?.getView<View>(R.id.iv_check)?.apply { isSelected = item?.checked ?: false }
        helper?.addOnClickListener(R.id.iv_check)
            ?.addOnClickListener(R.id.iv_add)
            ?.addOnClickListener(R.id.iv_remove)
    }
}
