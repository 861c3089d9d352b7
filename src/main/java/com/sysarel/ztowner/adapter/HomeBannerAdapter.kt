/*
 * Follows the same banner pattern as GoodsBannerAdapter but is driven by BannerBean items. Each
 * page inflates item_banner, and onBindView loads the bean's img into the holder's ImageView with
 * 6f rounded corners.
 */
package com.sysarel.ztowner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.BannerBean
import com.youth.banner.adapter.BannerAdapter

/**
 * isGuide defaults to false, so callers may leave it out.
 */
class HomeBannerAdapter(data: ArrayList<BannerBean>, private val context: Context,
                        private val isGuide: Boolean = false) :
        BannerAdapter<BannerBean, RecyclerView.ViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent,false)
        return BannerViewHolder(view)
    }

    /**
     * Keeps the ImageView from item_banner so that each bind can load into it directly.
     */
    inner class BannerViewHolder(v:View) : RecyclerView.ViewHolder(v) {
        var img: ImageView = v.findViewById(R.id.iv_img)
    }

    /**
     * data may be null, in which case a null img is passed to GlideHelper together with the
     * default_img placeholder.
     */
    override fun onBindView(holder: RecyclerView.ViewHolder?, data: BannerBean?, position: Int, size: Int) {
        val bannerViewHolder = holder as BannerViewHolder
        GlideHelper.loadRoundImage(data?.img, 6F,
                bannerViewHolder.img, R.mipmap.default_img)
    }
}
