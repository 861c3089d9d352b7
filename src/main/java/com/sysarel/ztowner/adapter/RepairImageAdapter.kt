/*
 * Shows one repair photo per row, passing each string item to the holder's loadImage for ic_cover.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R

class RepairImageAdapter : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_repair_image_item){
    override fun convert(helper: SimpleViewHolder?, item: String?) {
        helper?.loadImage(R.id.ic_cover,item)
    }

}
