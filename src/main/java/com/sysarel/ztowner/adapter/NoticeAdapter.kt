/*
 * Binds notice rows: time, title, content turned from HTML into text through HtmlUtils, and at
 * most one image, which is the first entry of the comma-separated imgs field.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.MessageEntity

/**
 * 通知公告
 */
class NoticeAdapter : BaseQuickAdapter<MessageEntity, SimpleViewHolder>(R.layout.layout_notice_item) {

    override fun convert(helper: SimpleViewHolder?, item: MessageEntity?) {
        helper?.setText(R.id.tv_time, item?.insertTime)
            ?.setText(R.id.tv_title, item?.title)
            ?.setText(R.id.tv_content, HtmlUtils.getTextFromHtml(item?.content))
        val iv = helper?.getView<ImageView>(R.id.iv_notice_image)

        val imgs = item?.imgs
        // The view is set to GONE or VISIBLE on every bind because recycled holders keep the
        // visibility of the row they showed before.
        if (imgs.isNullOrEmpty()) {
            iv?.visibility = View.GONE
        } else {
            iv?.visibility = View.VISIBLE
            // For "a.jpg,b.jpg" only "a.jpg" is loaded; a leading comma makes the first entry
            // empty.
            val firstImage = imgs.split(",")
                    .firstOrNull()
            GlideHelper.loadRoundImage(firstImage, 4F, iv!!, R.mipmap.default_img)
        }
    }

}
