/*
 * Shows each invite record in one text view, with the account above the date; a null record
 * renders "null" for both parts through the string template.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.InviteEntity

class InviteAdapter : BaseQuickAdapter<InviteEntity.InviteRecord, SimpleViewHolder>(R.layout.layout_invite_item) {
    override fun convert(helper: SimpleViewHolder?, item: InviteEntity.InviteRecord?) {
        helper?.setText(R.id.tv_right, "${item?.account}\n${item?.date}")
    }

}
