/*
 * Extends the adapter library's BaseViewHolder with helpers that find a child view by id. Each
 * helper then either passes an image source to GlideHelper or sets a TextView's compound drawables
 * and text. Every method returns the same holder, so several bindings can be chained in one
 * expression.
 */
package com.sysarel.zhongtian.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.chad.library.adapter.base.BaseViewHolder
import com.sysarel.zhongtian.glide.GlideHelper

class SimpleViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Looks up the ImageView and passes the nullable image, the dp value and the placeholder
     * unchanged to GlideHelper.loadRoundImage.
     */
    fun loadRoundImage(
        @IdRes viewId: Int,
        image: String?,
        dp: Float,
        @DrawableRes placeholder: Int
    ): SimpleViewHolder {
        // The id must name an ImageView, because the result is typed as one and a view of another
        // class fails the cast.
        val targetView = getView<ImageView>(viewId)
        GlideHelper.loadRoundImage(image, dp, targetView, placeholder)
        return this
    }

    fun loadImage(
        @IdRes viewId: Int,
        image: String?
    ): SimpleViewHolder {
        val targetView = getView<ImageView>(viewId)
        GlideHelper.loadImage(image, targetView)
        return this
    }
    /**
     * Overload chosen when the source is an Int resource id rather than a string.
     */
    fun loadImage(
        @IdRes viewId: Int,
        resId: Int
    ): SimpleViewHolder {
        val targetView = getView<ImageView>(viewId)
        GlideHelper.loadImage(resId, targetView)
        return this
    }

    /**
     * The nullable avatar and the fallback drawable id are both forwarded to
     * GlideHelper.loadAvatar.
     */
    fun loadAvatar(
        @IdRes viewId: Int,
        avatar: String?,
        @DrawableRes
        resId: Int
    ): SimpleViewHolder {
        val targetView = getView<ImageView>(viewId)
        GlideHelper.loadAvatar(avatar, targetView, resId)
        return this
    }
    fun loadAvatar(
        @IdRes viewId: Int,
        avatar: Int,
        @DrawableRes resId: Int
    ):SimpleViewHolder{
        val targetView = getView<ImageView>(viewId)
        GlideHelper.loadAvatar(avatar, targetView, resId)
        return this
    }
    /**
     * Sets all four side drawables at their intrinsic sizes; passing 0 for a side leaves that side
     * without a drawable.
     */
    fun setTextViewDrawable(
        @IdRes viewId: Int,
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int,
        @DrawableRes bottom: Int
    ): SimpleViewHolder {
        val textView = getView<TextView>(viewId)
        textView.apply {
            setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        }
        return this
    }

    fun setTextWithDrawable(
        @IdRes viewId: Int,
        @StringRes text: Int,
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int,
        @DrawableRes bottom: Int
    ): SimpleViewHolder {
        val textView = getView<TextView>(viewId)
        textView.apply {
            setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
            // The Int overload of setText resolves a string resource, so text must be a valid
            // string id.
            setText(text)
        }
        return this
    }

    fun setTextWithDrawable(
        @IdRes viewId: Int,
        text: CharSequence,
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int,
        @DrawableRes bottom: Int
    ): SimpleViewHolder {
        val textView = getView<TextView>(viewId)
        textView.apply {
            setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
            setText(text)
        }
        return this
    }
}
