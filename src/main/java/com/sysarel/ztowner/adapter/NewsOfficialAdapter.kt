/*
 * Binds NewsEntity rows into a cover image, a title and a view count.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.NewsEntity

/**
 * 原创发布的新闻
 */
class NewsOfficialAdapter : BaseQuickAdapter<NewsEntity, SimpleViewHolder>(R.layout.layout_news_official_item) {

    override fun convert(helper: SimpleViewHolder?, item: NewsEntity?) {
        // A null item or null img becomes an empty string before it reaches GlideHelper.loadImage.
        val imgUrl = item?.img ?: ""
        GlideHelper.loadImage(imgUrl, helper?.getView(R.id.ic_add)!!, 4)
        helper?.setText(R.id.tv_title, item?.title)
        // For a null item, readNum is null and toString() puts "null" in the text.
        helper?.setText(R.id.tv_views, item?.readNum.toString())

    }

}
