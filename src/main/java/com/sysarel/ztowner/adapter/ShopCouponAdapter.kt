/*
 * Binds a CouponBean into a coupon row: a remark built from minimum spend and stacking rule,
 * title, validity range, claim state, and the amount as a yuan price or a discount. The claim
 * button is disabled once claimed, and its taps go to the child click listener.
 */
package com.sysarel.ztowner.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CouponBean
import org.jetbrains.anko.dip

class ShopCouponAdapter : BaseQuickAdapter<CouponBean, SimpleViewHolder>(R.layout.item_shop_coupon) {
    override fun convert(helper: SimpleViewHolder?, item: CouponBean?) {
        // A fullPayMoney of 0 yields an empty remark; any other value yields the minimum-spend
        // text.
        var remark = if (item?.fullPayMoney?.toDouble() == 0.0) "" else "订单满${item?.fullPayMoney}元使用"

        if (item?.isOverlapUse == 1) {
            var more = if (item.way == 0) "可与店铺优惠券叠加" else "可与平台优惠券叠加"

            remark = if (remark.isEmpty()) more else "$remark,$more"
        }
        helper?.setText(R.id.tv_title, item?.ruleName)?.setText(
            R.id.tv_deadline,
            String.format("使用期限：%s-%s", item?.startDate, item?.expiryDate)
        )
            ?.setText(R.id.tv_got, if (item?.receive == 1) "已领取" else "立即领取")
            ?.setText(R.id.tv_remark, remark)

        if (item?.couponType == 0) {
            //立减券
            val text = SpannableString(String.format("¥%s", item.money))
            // Only the first character, the yuan sign, is enlarged to 20dp.
            text.setSpan(AbsoluteSizeSpan(mContext.dip(20)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper?.setText(R.id.tv_money, text)
        } else {
            val moneyText = String.format("%s折", item?.money)
            val text = SpannableString(moneyText)
            // Only the last character, 折, is enlarged; for "8.5折" the span runs from index 3 to 4.
            text.setSpan(
                AbsoluteSizeSpan(mContext.dip(20)),
                moneyText.lastIndex,
                moneyText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            helper?.setText(R.id.tv_money, text)
        }

        helper?.getView<View>(R.id.tv_got)?.isEnabled = item?.receive != 1

        helper?.addOnClickListener(R.id.tv_got)
    }
}
