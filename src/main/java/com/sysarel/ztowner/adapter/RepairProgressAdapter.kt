/*
 * Binds one HandleList into a progress row: labelled time and result lines, the user name, one
 * 80dp thumbnail per comma-separated img entry, and a signature image shown only when qzImg is
 * set.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HandleList
import org.jetbrains.anko.dip

class RepairProgressAdapter : BaseQuickAdapter<HandleList, SimpleViewHolder>(R.layout.layout_complain_progress_item) {
    override fun convert(helper: SimpleViewHolder, item: HandleList) {
        // Type 1 picks the handling labels; any other value picks the acceptance labels.
        val title = if (item.type == 1) "处理时间" else "验收时间"
        helper.setText(com.sysarel.zhongtian.R.id.tv_time, "$title：${item.time}")
            .setText(R.id.tv_describe, "${if (item.type == 1) "处理结果" else "验收结果"}：${item.result}")
            .setText(R.id.tv_title, item.user)
        val flLayout = helper.getView<FlowLayout>(R.id.fl_img)
        // Clearing first keeps a recycled row from showing the previous item's thumbnails.
        flLayout.removeAllViews()
        // Empty pieces are dropped, so "a,,b" gives two images and an empty string gives none.
        item.img.split(",").filter { it.isNotEmpty() }.forEach {
            val imageView = ImageView(mContext)
            val lp = ViewGroup.LayoutParams(flLayout.context.dip(80), flLayout.context.dip(80))
            imageView.layoutParams = lp
            flLayout.addView(imageView)
            GlideHelper.loadImage(it, imageView)
        }
        if (item.qzImg.isNullOrEmpty()) {
            helper.getView<View>(R.id.ll_sign).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.ll_sign).visibility = View.VISIBLE
            GlideHelper.loadImage(item.qzImg, helper.getView<ImageView>(R.id.iv_sign))
        }
    }
}
