package com.sysarel.zhongtian.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Image loading for the picture selector, through Glide.
 */
class GlideEngine private constructor() : ImageEngine {
    companion object {
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine() = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).load(url).into(imageView)
    }

    /** Preview: a long image goes to the scaling view when there is one, others to imageView. */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        GlideApp.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun setResource(resource: Bitmap?) {
                if (resource == null) return
                callback?.onHideLoading()
                val isLong = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                longImageView?.visibility = if (isLong) View.VISIBLE else View.GONE
                imageView.visibility = if (isLong) View.GONE else View.VISIBLE
                if (isLong) longImageView?.setImage(ImageSource.cachedBitmap(resource))
                else imageView.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        GlideApp.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
