/*
 * Shows one image URL per cell of item_goods_img, with 4f rounded corners and default_img as the
 * fallback. FuckPoolAdapter uses it for the nested image grid in each post.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R

class GoodsImgAdapter : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.item_goods_img) {
    override fun convert(helper: SimpleViewHolder?, item: String?) {
        GlideHelper.loadRoundImage(item, 4f, helper?.getView(R.id.iv_img)!!, R.mipmap.default_img)
    }
}
