/*
 * Binds each SimpleMapEntity to a community row by writing its name into the community label; no
 * other fields of the entity are shown.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.SimpleMapEntity

class CommunityAdapter : BaseQuickAdapter<SimpleMapEntity, SimpleViewHolder>(R.layout.layout_community_item) {
    override fun convert(helper: SimpleViewHolder?, item: SimpleMapEntity?) {
        helper?.setText(R.id.tv_community, item?.name)
    }

}
