/*
 * Binds one property-news entry into a question list row: its title, its introduction as the
 * description, and a rounded cover image.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.PropertyNewsModel

class QuestionsAdapter : BaseQuickAdapter<PropertyNewsModel, SimpleViewHolder>(R.layout.layout_questions_item) {

    override fun convert(helper: SimpleViewHolder?, item: PropertyNewsModel?) {
        helper?.setText(R.id.tv_title, item?.title)
        helper?.setText(R.id.tv_desc, item?.introduction)

        // A null img shows the placeholder.
        val view = helper?.getView<ImageView>(R.id.ic_cover)

        // The cover uses corner radius 8 and default_img as its placeholder; the layout must
        // contain ic_cover or the !! throws.
        GlideHelper.loadRoundImage(item?.img, 8f, view!!, R.mipmap.default_img)
    }
}
