/*
 * Both extras are read once in onCreate, and the URLs go to an ImageViewerAdapter on the pager.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ImageViewerAdapter
import kotlinx.android.synthetic.main.activity_image_viewer.*

/**
 * Pages through the "data" image URLs full screen, starting at "index".
 */
class ImageViewerActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_image_viewer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any List extra is accepted and each element becomes its string form; a missing or
        // non-list extra gives no pages.
        val images = (intent.getSerializableExtra("data") as? List<*>)?.map { it.toString() } ?: emptyList()
        view_pager.adapter = ImageViewerAdapter(images)
        // ViewPager limits an index past the last page to that last page.
        view_pager.currentItem = intent.getIntExtra("index", 0)
    }
}
