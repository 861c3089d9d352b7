/*
 * Renders a single-choice list of strings. The row whose position equals currentClickPos gets the
 * radio_choice drawable, and every other row gets radio.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R

class HouseAdapter : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_house_item) {
    /**
     * The value -1 marks no row. Rows show a new value only after they are bound again, for
     * example after notifyDataSetChanged.
     */
    var currentClickPos = -1
    override fun convert(helper: SimpleViewHolder?, item: String?) {
        if (helper?.adapterPosition == currentClickPos) {
            helper?.setTextViewDrawable(R.id.tv_house_name,
                    R.mipmap.radio_choice, 0, 0, 0)
        } else helper?.setTextViewDrawable(R.id.tv_house_name,
                R.mipmap.radio, 0, 0, 0)
    }
}
