/*
 * Binds each message's insert time and content into two text views by chaining setText on the
 * holder; a null item passes null to both.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.MessageEntity

class MessageAdapter : BaseQuickAdapter<MessageEntity, SimpleViewHolder>(R.layout.layout_message_item) {
    override fun convert(helper: SimpleViewHolder?, item: MessageEntity?) {
        helper?.setText(R.id.tv_time, item?.insertTime)?.setText(R.id.tv_message_content, item?.content)
    }

}
