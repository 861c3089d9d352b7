/*
 * Binds news rows: title, time and read number as text, and a cover image with corner value 6 and
 * a placeholder loaded through GlideHelper.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.NewsOfficialEntity

/**
 * 资讯
 */
class NewsAdapter : BaseQuickAdapter<NewsOfficialEntity, SimpleViewHolder>(R.layout.layout_news_item) {

    override fun convert(helper: SimpleViewHolder?, item: NewsOfficialEntity?) {
        helper?.setText(R.id.tv_content, item?.title)
        // The !! throws if the row layout has no ic_add view; for a null item a null img is passed
        // to the loader.
        GlideHelper.loadRoundImage(item?.img, 6f, helper?.getView(R.id.ic_add)!!, R.mipmap.default_img)
        helper?.setText(R.id.tv_time, item?.time)
        helper?.setText(R.id.tv_read_number, item?.number)
    }

}
