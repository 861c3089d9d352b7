/*
 * Binds order rows: time, state text and color, grey and orange labels, a count-and-total line,
 * and a thumbnail strip rebuilt from the comma-separated imgs field on every bind.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.OrderBean
import org.jetbrains.anko.setTextColorResource

class OrderAdapter : BaseQuickAdapter<OrderBean, SimpleViewHolder>(R.layout.item_order) {
    override fun convert(helper: SimpleViewHolder, item: OrderBean) {
        helper.setText(R.id.tv_time, item.insertTime)
                .setText(R.id.tv_state, item.stateStr)
                .setText(R.id.tv_tip, item.greyStr)
                .setText(R.id.tv_opt, item.orangeStr)
                .setText(R.id.tv_no, String.format("共%d件，合计：%s元", item.number, item.price))
        val tvState = helper.getView<TextView>(R.id.tv_state)
        tvState.setTextColorResource(item.stateColor)
        //橙色文字为空时隐藏
        val tvOrange = helper.getView<TextView>(R.id.tv_opt)
        // The label's own text, just set from orangeStr, decides visibility, so an empty string
        // hides the label.
        tvOrange.visibility = if (tvOrange.text.isNotEmpty()) View.VISIBLE else View.GONE
        //图片展示
        val ll = helper.getView<LinearLayout>(R.id.ll_img)
        // Clears thumbnails left by a recycled holder before this order's images are added.
        ll.removeAllViews()
        item.imgs.split(",")
                .filter { it.isNotEmpty() }
                .forEach {
                    val mineLayout = mLayoutInflater.inflate(R.layout.item_order_img, null)
                    val imageView = mineLayout.findViewById<ImageView>(R.id.iv_img)
                    GlideHelper.loadRoundImage(it, 6f, imageView, R.mipmap.default_img)
                    ll.addView(mineLayout)
                }
    }
}
