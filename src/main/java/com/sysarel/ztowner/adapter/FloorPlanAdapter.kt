/*
 * Binds each FloorPlan to a card showing its name and image, plus one summary line built from its
 * construction area, house type and decoration.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.FloorPlan

class FloorPlanAdapter : BaseQuickAdapter<FloorPlan, SimpleViewHolder>(R.layout.layout_floor_plan_item) {
    override fun convert(helper: SimpleViewHolder?, item: FloorPlan?) {
        helper?.setText(R.id.tv_name, item?.name)
        GlideHelper.loadImage(item?.img, helper?.getView<ImageView>(R.id.iv_img)!!, R.mipmap.default_img)
        // For example, the values "89", "A" and "B" produce "建筑面积89m²|A|B".
        helper?.setText(R.id.tv_area_type, String.format("建筑面积%sm²|%s|%s", item?.constructionArea, item?.housesType, item?.decoration))
    }
}
