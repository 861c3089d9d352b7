/*
 * Binds a goods review row: the reviewer's avatar, nickname, text, star rating, and a grid of
 * attached pictures. The picture grid is an inner RecyclerView that gets a new GoodsImgAdapter
 * filled with the comma-separated image URLs on every bind.
 */
package com.sysarel.ztowner.adapter

import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.EvaluationBean
import com.sysarel.ztowner.widget.RatingBar

class EvaluationAdapter : BaseQuickAdapter<EvaluationBean, SimpleViewHolder>(R.layout.item_goods_evaluation){
    override fun convert(helper: SimpleViewHolder?, item: EvaluationBean?) {
        // A fresh adapter and layout manager are created on each bind, so a recycled row never
        // keeps the previous review's pictures.
        val adapter = GoodsImgAdapter()
        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_img)
        // A null or empty imgs string splits into one empty entry, which is dropped, so a review
        // without pictures gets an empty grid.
        val imgs = (item?.imgs ?: "").split(",").filter { it.isNotEmpty() }
        adapter.setNewData(imgs)
        recyclerView?.adapter = adapter
        // The grid has three columns; for example, five images take two rows.
        recyclerView?.layoutManager = GridLayoutManager(mContext,3)

        GlideHelper.loadAvatar(item?.headImg,helper?.getView<ImageView>(R.id.iv_avatar)!!,R.mipmap.default_avatar)
        helper?.setText(R.id.tv_nickname,item?.nickname)
                ?.setText(R.id.tv_content,item?.content)

        // A null score is shown as zero stars.
        helper!!.getView<RatingBar>(R.id.rating_bar).setStar(item?.score ?: 0)
    }

}
