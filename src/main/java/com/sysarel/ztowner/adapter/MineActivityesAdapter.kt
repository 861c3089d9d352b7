/*
 * Binds NewsEntity rows into activity cells: a rounded cover with corner value 4 and a
 * placeholder, the title, and the read count shown as text.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.NewsEntity
import java.text.SimpleDateFormat
import java.util.Locale

class MineActivityesAdapter : BaseQuickAdapter<NewsEntity, SimpleViewHolder>(R.layout.layout_activites_item) {
    private val dataFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)

    /**
     * The !! on item throws for a null item before any view is bound, so every row needs a
     * non-null entity.
     */
    override fun convert(helper: SimpleViewHolder?, item: NewsEntity?) {
        // A missing cover view throws from the !! here; a null img shows the placeholder.
        GlideHelper.loadRoundImage(item!!.img, 4F, helper?.getView(R.id.ic_cover)!!, R.mipmap.default_img)
        helper?.setText(R.id.tv_title, item.title)
        helper?.setText(R.id.tv_read_count, item.readNum.toString())

    }

}
