/*
 * Wraps Glide image loads behind static entry points that Java can call, each starting a request
 * from the target view's context and ending with into(view). The variants differ only in the
 * transformation they apply: a circle crop for avatars, rounded corners on all or only the top
 * corners with the radius given in dp, center crop, center inside, or none. Two helpers clear
 * Glide's memory and disk caches.
 */
package com.sysarel.zhongtian.glide

import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.tools.ScreenUtils
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.extension.dp2px
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object GlideHelper {

    @JvmStatic
    fun loadAvatar(avatar: String?, view: ImageView, @DrawableRes placeholder: Int) {
        GlideApp.with(view.context)
                .load(avatar)
                .placeholder(placeholder)
                .transform(CircleCrop())
                .into(view)
    }

    @JvmStatic
    fun loadAvatar(avatar: Int, view: ImageView, @DrawableRes placeholder: Int) {
        // This overload loads a drawable resource id instead of a URL, with the same circle crop.
        GlideApp.with(view.context)
                .load(avatar)
                .placeholder(placeholder)
                .transform(CircleCrop())
                .into(view)
    }

    /**
     * 加载圆角图片
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: String?, dp: Float, view: ImageView, @DrawableRes placeholder: Int) {
        // The dp radius is converted to pixels with dp2px and the margin is 0. Because a
        // transformation is set, Glide skips the crop it would otherwise pick from the view's
        // scale type.
        val multi = MultiTransformation(RoundedCornersTransformation(view.context.dp2px(dp), 0, RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(view.context)
                .load(imageUrl)
                .transform(multi)
                .placeholder(placeholder)
                .into(view)
    }

    @JvmStatic
    fun loadImage(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
                .load(imageUrl)
                .transform(CenterCrop())
                .placeholder(R.color.bg_color)
                .into(view)
    }

    @JvmStatic
    fun loadImageCenterInside(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
                .load(imageUrl)
                .transform(CenterInside())
                .into(view)
    }

    @JvmStatic
    fun loadPlainImage(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
                .load(imageUrl)
                .into(view)
    }

    @JvmStatic
    fun loadImage(@DrawableRes image: Int, view: ImageView) {
        GlideApp.with(view.context)
                .load(image)
                .transform(CenterInside())
                .into(view)
    }

    @JvmStatic
    fun loadImage(@DrawableRes image: String?, view: ImageView, round: Int) {
        GlideApp.with(view.context)
                .load(image)
                .apply(
                        RequestOptions()
                                .transform(CenterInside(), RoundedCorners(ScreenUtils.dip2px(view.context,
                                        round.toFloat())))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                )
                .into(view)

    }

    /**
     * 长方形上圆角
     */
    @JvmStatic
    fun loadCustomRoundImageTop(url: String, imageView: ImageView, radius: Float, placeholder: Int = 0) {
        // CornerType.TOP rounds only the two top corners and leaves the bottom corners square.
        val multi = MultiTransformation(RoundedCornersTransformation(imageView.context.dp2px(radius), 0, RoundedCornersTransformation.CornerType.TOP))
        GlideApp.with(imageView.context)
                .load(url)
                .transform(multi)
                .placeholder(placeholder)
                .into(imageView)
    }

    @JvmStatic
    fun clearMemory(context: Context) {
        // Glide requires this call on the main thread.
        GlideApp.get(context).clearMemory()
    }

    @JvmStatic
    fun clearDiskCache(context: Context) {
        // Glide requires this call off the main thread, because it deletes cache files from disk.
        GlideApp.get(context).clearDiskCache()
    }

}
