/*
 * Shows one review record per row: a formatted line of applicant details, and a status label whose
 * text and colour follow the record's state.
 */
package com.sysarel.ztowner.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseCheckEntity

class HouseCheckAdapter : BaseQuickAdapter<HouseCheckEntity, SimpleViewHolder>(
        R.layout.layout_house_check_item) {
    override fun convert(helper: SimpleViewHolder?, item: HouseCheckEntity?) {
        // apply_info_format gets four arguments: the name and phone joined with a trailing space,
        // the role, updateTime and time.
        helper?.setText(R.id.tv_apply_info, mContext.getString(R.string.apply_info_format,
                "${item?.ownerName} ${item?.ownerPhone} ",
                if (item?.type == 1) "业主" else "亲属",
                item?.updateTime,
                item?.time))
        // A state of 1 shows as approved in grey, and 2 as rejected in the theme colour. Every
        // other value, including null, falls through to pending in grey.
        if (item?.state == 1) {
            //审核通过
            helper?.setText(R.id.tv_check_status, R.string.check_suc)
                    ?.setTextColor(R.id.tv_check_status, ContextCompat.getColor(mContext,
                            R.color.colorBlack60))
        } else if (item?.state == 2) {
            //驳回
            helper?.setText(R.id.tv_check_status, R.string.check_refuse)
                    ?.setTextColor(R.id.tv_check_status, ContextCompat.getColor(mContext,
                            R.color.colorTheme))
        } else {
            //待审核
            helper?.setText(R.id.tv_check_status, R.string.checking)
                    ?.setTextColor(R.id.tv_check_status, ContextCompat.getColor(mContext,
                            R.color.colorBlack60))
        }
    }

}
