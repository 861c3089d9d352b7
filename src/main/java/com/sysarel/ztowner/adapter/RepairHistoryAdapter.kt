/*
 * Binds one repair record into a history row. Its classification code picks both the location
 * field shown and a category label. The numeric state picks a status label and its color. An
 * optional hex color from the record tints the title.
 */
package com.sysarel.ztowner.adapter

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.RepairEntity

class RepairHistoryAdapter : BaseQuickAdapter<RepairEntity, SimpleViewHolder>(R.layout.layout_history_item) {


    override fun convert(helper: SimpleViewHolder?, item: RepairEntity?) {
        // When helper is null, nothing is bound.
        helper?.let {
            // Codes "1", "2" and "3" show houses, repairAddress or deviceName; any other code or a
            // null item shows an empty location.
            val room = when (item?.classification) {
                "1" -> item.houses
                "2" -> item.repairAddress
                "3" -> item.deviceName
                else -> ""
            }

            // States 5, 6 and 7 share one label; states outside 1–9 or a null item give an empty
            // status.
            val stateStr = when (item?.state) {
                1 -> "已申请"
                2 -> "已提交"
                3 -> "处理中"
                4 -> "处理已完成"
                5, 6,7 -> "已完成"
                8-> "已延期"
                9 -> "已作废"
                else -> ""
            }

            // This uses the same three classification codes as the location above to pick the
            // category text that starts the time line.
            val detail = when (item?.classification) {
                "1" -> "室内报修"
                "2" -> "公区报修"
                "3" -> "设备报修"
                else -> ""
            }
            // Only state 3 gets the theme color; every other state uses colorBlack40. An empty or
            // null repairLevelColor falls back to #CC000000. Color.parseColor throws
            // IllegalArgumentException for any other unparseable string.
            it.setText(R.id.tv_room,room)?.setText(R.id.tv_state, stateStr)
                ?.setTextColor(R.id.tv_state, ContextCompat.getColor(mContext,
                    if (item?.state==3) R.color.colorTheme else R.color.colorBlack40))
                ?.setText(R.id.tv_title, item?.content)
                ?.setTextColor(R.id.tv_title,
                    Color.parseColor(if (item?.repairLevelColor.isNullOrEmpty()) "#CC000000" else item?.repairLevelColor))
                    ?.setText(R.id.tv_time, "$detail  报修时间：${item?.time}")
        }
    }
}
