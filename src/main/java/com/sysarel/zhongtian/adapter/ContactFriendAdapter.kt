/*
 * Binds each Contact.Friend to the friend row layout, showing its img and name. ContactAdapter
 * builds one of these per group, using that group's list.
 */
package com.sysarel.zhongtian.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.SimpleViewHolder

class ContactFriendAdapter : BaseQuickAdapter<Contact.Friend, SimpleViewHolder> {

    /**
     * friendList may be null, which happens when a group's list is null.
     */
    constructor( friendList: List<Contact.Friend>? = null)
            : super(R.layout.layout_contact_friend_item, friendList)

    override fun convert(helper: SimpleViewHolder, item: Contact.Friend) {
        helper.loadAvatar(R.id.iv_photo, item.img, R.mipmap.default_avatar)
        helper.setText(R.id.tv_name, item.name)
    }
}
