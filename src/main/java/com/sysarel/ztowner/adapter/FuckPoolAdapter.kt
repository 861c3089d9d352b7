/*
 * Binds each FuckBean to a post row with an avatar, nickname, content, reply count and date, plus
 * a nested three-column image grid served by GoodsImgAdapter.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.FuckBean

class FuckPoolAdapter : BaseQuickAdapter<FuckBean, SimpleViewHolder>(R.layout.item_fuck_pool) {
    override fun convert(helper: SimpleViewHolder?, item: FuckBean?) {
        // A fresh GoodsImgAdapter and GridLayoutManager are attached on each bind, so a recycled
        // row never keeps the previous post's images.
        val adapter = GoodsImgAdapter()
        val rv = helper?.getView<RecyclerView>(R.id.rv_images)
        val imgs = item?.imgs ?: ""
        // Empty pieces are dropped: "a.jpg,,b.jpg" yields two images, and a null imgs yields an
        // empty grid.
        val list = imgs.split(",").filter { it.isNotEmpty() }
        adapter.setNewData(list)
        rv?.adapter = adapter
        rv?.layoutManager = GridLayoutManager(mContext, 3)
        GlideHelper.loadAvatar(item?.headImg, helper?.getView(R.id.iv_head)!!, R.mipmap.default_avatar)
        helper.setText(R.id.tv_nickname, item?.nickname)
                .setText(R.id.tv_content, item?.content)
                .setText(R.id.tv_msg_count, item?.backMsg)
                .setText(R.id.tv_time, item?.time?.substring(0, 10))
        // The reply-count container is hidden when backMsg is null or empty.
        helper.getView<View>(R.id.ll_msg_count)?.visibility =
                if (item?.backMsg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
