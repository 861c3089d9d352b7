package com.sysarel.ztowner.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CommonNameBean
import org.jetbrains.anko.setBackgroundColorResource

/**
 * Shows category names and highlights the row at position current with a white background and bold
 * text. Every other row gets a transparent background and normal weight.
 */
class CategoryAdapter : BaseQuickAdapter<CommonNameBean, SimpleViewHolder>(R.layout.item_goods_category) {

    /**
     * Changing current does not rebind rows, so the adapter must be notified for the highlight to
     * move.
     */
    var current: Int = 0

    override fun convert(helper: SimpleViewHolder?, item: CommonNameBean?) {
        val tv = helper?.getView<TextView>(R.id.tv_category)
        tv?.text = item?.name
        if (current == helper?.layoutPosition) {
            tv?.setBackgroundColorResource(R.color.colorWhite)
            tv?.typeface = Typeface.DEFAULT_BOLD
        } else {
            tv?.setBackgroundColorResource(R.color.transparent)
            tv?.typeface = Typeface.DEFAULT
        }

    }
}
