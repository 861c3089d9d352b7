/*
 * Binds one news entry into a recommendation row: author avatar, name, headline, rounded cover,
 * time string and read count. The time is shown as received from the entity.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.NewsEntity

import java.text.SimpleDateFormat
import java.util.Locale

class RecommendAdapter : BaseQuickAdapter<NewsEntity, SimpleViewHolder>(R.layout.layout_recommend_item) {

    private val dataFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)


    override fun convert(helper: SimpleViewHolder?, item: NewsEntity?) {
        val view = helper?.getView<ImageView>(R.id.ic_avatar)

        // The avatar uses loadAvatar with default_avatar as its placeholder; ic_avatar must exist
        // or the !! throws.
        GlideHelper.loadAvatar(item?.avatar, view!!, R.mipmap.default_avatar)

        helper?.setText(R.id.tv_title, item?.name)

        // The entity's title goes into tv_content, while its name fills tv_title.
        helper?.setText(R.id.tv_content, item?.title)


        val url = item?.img
        val imageView = helper?.getView<ImageView>(R.id.ic_cover)
        // The cover has corner radius 6 with default_img as its placeholder.
        GlideHelper.loadRoundImage(url, 6f, imageView!!, R.mipmap.default_img)

        helper?.setText(R.id.tv_time, item?.time)
        // The parentheses make toString run on the nullable result; in Kotlin, toString on a null
        // value gives the text "null".
        helper?.setText(R.id.tv_reading, (item?.readNum).toString())
    }
}
