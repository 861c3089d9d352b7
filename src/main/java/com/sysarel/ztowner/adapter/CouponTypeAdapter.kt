/*
 * Binds each CategoryBean to a category cell by loading its img into the icon through
 * GlideHelper's round-image loader, with a corner value of 0f and default_img as the placeholder,
 * and showing the name below it.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CategoryBean

class CouponTypeAdapter : BaseQuickAdapter<CategoryBean, SimpleViewHolder>(R.layout.item_coupon_type) {
    override fun convert(helper: SimpleViewHolder?, item: CategoryBean?) {
        GlideHelper.loadRoundImage(
                item?.img, 0f,
                helper?.getView<ImageView>(R.id.iv_icon)!!,
                R.mipmap.default_img)
        helper?.setText(R.id.tv_name, item?.name)
    }
}
