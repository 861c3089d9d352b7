/*
 * Feeds a banner with plain image URLs. Each page inflates item_banner and loads its URL into that
 * layout's single ImageView through GlideHelper, with default_img as the placeholder.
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
import com.youth.banner.adapter.BannerAdapter

/**
 * The context passed in is used only to inflate the page views.
 */
class GoodsBannerAdapter(data: ArrayList<String>, private val context: Context) :
        BannerAdapter<String, RecyclerView.ViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }


    override fun onBindView(holder: RecyclerView.ViewHolder?, data: String, position: Int, size: Int) {
        val bannerViewHolder = holder as BannerViewHolder
        // A radius of 0 keeps the corners square, unlike the 6f radius that HomeBannerAdapter uses
        // for its pages.
        GlideHelper.loadRoundImage(data, 0f, bannerViewHolder.img, R.mipmap.default_img)
    }

    /**
     * Holds the page's ImageView, looked up once when the holder is created, so that binding needs
     * no further lookup.
     */
    inner class BannerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * item_banner holds an ImageView with id iv_img.
         */
        var img: ImageView = v.findViewById(R.id.iv_img)
    }
}
