/*
 * Shows one record passed in the intent as "data": its images, the poster's avatar, nickname and
 * content, an optional reply, and the date, all bound once in onCreate.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.GoodsImgAdapter
import com.sysarel.ztowner.entity.FuckBean

import kotlinx.android.synthetic.main.activity_fuck_pool_detail.*

class FuckPoolDetailActivity : BaseActivity() {
    // Read on first use in onCreate; the !! throws if the intent carries no "data" parcel.
    private val data: FuckBean by lazy {
        intent.getParcelableExtra<FuckBean>("data")!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_fuck_pool_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        val imgAdapter = GoodsImgAdapter()
        // Splits on commas and drops blank pieces, so "a,,b," gives two images and an empty string
        // gives none.
        imgAdapter.setNewData(data.imgs.split(",").filter { it.isNotEmpty() })
        rv_photo.adapter = imgAdapter
        rv_photo.layoutManager = LinearLayoutManager(this)

        GlideHelper.loadAvatar(data.headImg, iv_avatar,R.mipmap.default_avatar)

        tv_nick.text = data.nickname
        tv_content.text = data.content
        tv_return.text = data.backMsg
        // Shows only the first 10 characters; a time string shorter than that throws here.
        tv_time.text = data.time.substring(0, 10)
        ll_return.visibility = if(data.backMsg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
