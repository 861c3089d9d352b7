/*
 * Binds one visitor invitation row: the formatted invite time, the visitor name, and two labels
 * chosen from the string state.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.VisitorEntity

class VisitorAdapter :
    BaseQuickAdapter<VisitorEntity, SimpleViewHolder>(R.layout.layout_visitor_item) {


    override fun convert(helper: SimpleViewHolder?, item: VisitorEntity?) {
        // State "1" (awaiting visit) offers view details, while both "2" (visited) and "3" (not
        // visited) offer inviting again. Any other state, null included, leaves both labels empty.
        helper?.setText(R.id.tv_time,TimeHelper.formatVisitDate(item?.inviteTime))
            ?.setText(R.id.tv_dname,item?.visitorsName)
            ?.setText(R.id.tv_view_more,when(item?.state){
                "1"->"查看详情"
                "2"->"再次邀请"
                "3"->"再次邀请"
                else -> ""
            })
            ?.setText(R.id.tv_visit_status,when(item?.state){
                "1"->"等待到访"
                "2"->"已到访"
                "3"->"未到访"
                else -> ""
            })
    }
}
