/*
 * Holds image paths for a picker grid, where an empty string stands for the upload tile and at
 * most max real images are kept. addImage and addImages insert at the front and drop index max
 * once the size reaches max plus one, so the trailing tile falls off when the grid is full.
 * removeImage records the removed path and puts the tile back. getImages and getDelImages join
 * non-empty paths with commas. setImages switches to display-only binding.
 */
package com.sysarel.ztowner.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R

/**
 * 图片选择
 */
class ImageAdapter(private val max: Int = 3) : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_image_item) {

    //仅仅展示图片
    private var justShow = false

    /**
     * Collects every path passed through removeImage, the empty tile included; getDelImages skips
     * empty entries.
     */
    private val delImages = ArrayList<String>()

    init {
        addData("")
    }

    override fun convert(helper: SimpleViewHolder?, item: String?) {
        if (justShow) {
            helper?.loadRoundImage(R.id.ic_add, item, 4f, R.mipmap.default_img)?.setVisible(R.id.iv_del, false)
        } else {
            if (item.isNullOrEmpty()) {
                helper?.loadImage(R.id.ic_add, R.mipmap.upload)?.setVisible(R.id.iv_del, false)
            } else {
                helper?.loadImage(R.id.ic_add, item)?.setVisible(R.id.iv_del, true)
            }
        }
        helper?.addOnClickListener(R.id.iv_del)
    }

    fun setImages(image: List<String>) {
        justShow = true
        setNewData(image)
    }

    fun addImage(image: String) {
        addData(0, image)
        // With max 3, three images plus the tile give size 4, so index 3, the tile, is removed.
        if (data.size == max + 1) {
            remove(max)
        }
    }

    fun addImages(images: List<String>) {
        addData(0, images)
        if (data.size == max + 1) {
            remove(max)
        }
    }

    fun removeImage(position: Int) {
        //已上传的图片 需要删除
        delImages.add(data[position])
        remove(position)
        // The tile is re-added only when none is left, which happens after a full grid loses an
        // image.
        if (data.any { it.isNullOrEmpty() }) {
            return
        }
        addData("")
    }

    /**
     * 返回待上传图片
     */
    fun getImages(): CharSequence {
        val sb = StringBuilder()
        data.forEach {
            if (!it.isNullOrEmpty()) {
                sb.append(it).append(",")
            }
        }
        // Drops the trailing comma, so "a,b," becomes "a,b"; with no images an empty builder is
        // returned.
        if (sb.isNotEmpty()) {
            return sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }

    /**
     * 返回已删除的图片
     */
    fun getDelImages(): CharSequence {
        val sb = StringBuilder()
        delImages.forEach {
            if (!it.isNullOrEmpty()) {
                sb.append(it).append(",")
            }
        }
        if (sb.isNotEmpty()) {
            return sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }
}
