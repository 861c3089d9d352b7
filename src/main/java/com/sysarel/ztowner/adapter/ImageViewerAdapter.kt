/*
 * Pages through image URLs with one zoomable PhotoView per page, loaded center-inside through
 * GlideHelper. instantiateItem returns the view itself as the page key, so isViewFromObject
 * compares the view with that key, and destroyItem casts the key back to View to remove it.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.sysarel.zhongtian.glide.GlideHelper

/**
 * Desc:图片查看
 */
class ImageViewerAdapter(val data: List<String>) : PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = PhotoView(container.context)
        GlideHelper.loadImageCenterInside(data[position], imageView)
        container.addView(imageView)
        return imageView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
