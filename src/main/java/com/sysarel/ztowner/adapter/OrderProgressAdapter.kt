/*
 * Binds one step of an order's progress timeline with its title, content and time. The row at
 * adapter position 0 is drawn fully opaque and every other row is dimmed to 0.6 alpha.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.OrderProgress

class OrderProgressAdapter : BaseQuickAdapter<OrderProgress, SimpleViewHolder>(R.layout.item_progress) {
    var checkId = 0

    override fun convert(helper: SimpleViewHolder?, item: OrderProgress) {
        helper?.setText(R.id.tv_title, item.title)
            ?.setText(R.id.tv_detail, item.content)
            ?.setText(R.id.tv_time, item.time)
        // The alpha is set on every bind in both cases, so a recycled row never keeps a previous
        // row's opacity.
        helper?.itemView?.alpha = if (helper!!.adapterPosition == 0) 1f else 0.6f


    }
}
