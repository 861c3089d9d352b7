package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ScoreEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class ScoreAdapter : BaseQuickAdapter<ScoreEntity, SimpleViewHolder>(R.layout.layout_score_item) {
    /**
     * Display format; the server time is parsed with serverFormat.
     */
    private val dataFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
    private val serverFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    override fun convert(helper: SimpleViewHolder?, item: ScoreEntity?) {
        helper?.setText(R.id.tv_title, item?.comment)
        try {
            // A null insert time becomes "", which fails to parse and clears the time text, so a
            // recycled row does not keep the previous item's time.
            val date = serverFormat.parse(item?.insertTime ?: "")
            helper?.setText(com.sysarel.zhongtian.R.id.tv_time, dataFormat.format(date?.time))
        } catch (e: ParseException) {
            helper?.setText(com.sysarel.zhongtian.R.id.tv_time, "")
        }
        // Positive scores get a leading "+"; zero and negative values are shown as they are.
        if ((item?.number ?: 0) > 0) {
            helper?.setText(R.id.tv_score, "+${item?.number}")
        } else {
            helper?.setText(R.id.tv_score, "${item?.number}")
        }
    }
}
