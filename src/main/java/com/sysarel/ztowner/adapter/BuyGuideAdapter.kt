/*
 * Binds each buying-guide entry's title and time text. It loads the entry's img through
 * GlideHelper into iv_img with a 4f rounding value and default_img as placeholder.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.BuyingGuideEntity

class BuyGuideAdapter : BaseQuickAdapter<BuyingGuideEntity, SimpleViewHolder>(R.layout.layout_buying_guide_item) {
    override fun convert(helper: SimpleViewHolder?, item: BuyingGuideEntity?) {
        helper?.setText(R.id.tv_title, item?.title)

        // item, its img and the holder must be non-null here, because !! throws otherwise.
        GlideHelper.loadRoundImage(item?.img!!, 4f, helper?.getView<ImageView>(R.id.iv_img)!!, R.mipmap.default_img)

        helper?.setText(R.id.tv_time, item?.time)
    }
}
