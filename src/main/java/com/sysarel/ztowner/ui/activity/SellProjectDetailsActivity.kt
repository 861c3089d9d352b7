/*
 * Shows a pager of floor plans passed in through the launching intent, one image per page, with
 * the selected plan's name, area, house type and description beneath it. onCreate copies the
 * intent list into the list the banner adapter holds, binds the indicator and pager, wires the
 * left and right arrows to step the pager, and jumps to the requested starting page. The initial
 * setup and each page change call setPageSelectData to refresh the labels and the left arrow's
 * visibility.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sysarel.zhongtian.adapter.BannerAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.zhongtian.widget.indicator.BannerComponent
import com.sysarel.zhongtian.widget.indicator.FixedIndicatorView
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.FloorPlan

class SellProjectDetailsActivity : BaseActivity() {
    private var bannerComponent: BannerComponent? = null

    /**
     * The adapter is built around this list, which stays empty until onCreate fills it, so the
     * banner shows the plans only after notifyDataSetChanged.
     */
    private val mFloorPlanList: ArrayList<FloorPlan> = ArrayList()
    private val floorPlanList: ArrayList<FloorPlan> by lazy {
        // Read on first use; the !! throws if the intent has no "FloorPlanList" extra.
        intent.getParcelableArrayListExtra<FloorPlan>("FloorPlanList")!!
    }
    private val index: Int by lazy {
        // Defaults to 0, the first plan, when the intent has no index extra.
        intent.getIntExtra("index", 0)
    }

    private val bannerAdapter = object : BannerAdapter<FloorPlan>(mFloorPlanList) {
        override fun setViewData(imageView: ImageView?, bannerAd: FloorPlan?) {
            GlideHelper.loadImage(bannerAd?.img, imageView!!)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_sell_project_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener({
            finish()
        })
        bannerComponent = BannerComponent(this.findViewById<FixedIndicatorView>(R.id.view_indicator), this.findViewById<ViewPager>(R.id.view_pager), false)
        bannerComponent?.adapter = bannerAdapter
        mFloorPlanList.addAll(floorPlanList)
        bannerComponent?.notifyDataSetChanged()


        findViewById<ImageView>(R.id.iv_left).setOnClickListener({
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(findViewById<ViewPager>(R.id.view_pager).currentItem - 1, true)
        })
        findViewById<ImageView>(R.id.iv_right).setOnClickListener({
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(findViewById<ViewPager>(R.id.view_pager).currentItem + 1, true)
        })

        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Reads the position from the banner component rather than from the listener's
                // argument.
                setPageSelectData(bannerComponent!!.currentItem)
            }
        })

        // Jump to the floor plan that was passed in as the starting index
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(findViewById<ViewPager>(R.id.view_pager).currentItem + index, false)
        // Called directly so the labels are filled even when index is 0, where the pager stays on
        // its page and no selection callback runs.
        setPageSelectData(bannerComponent!!.currentItem)

    }

    fun setPageSelectData(index: Int) {
        // index must fall within mFloorPlanList, otherwise this lookup throws.
        val floorPlan: FloorPlan = mFloorPlanList[index]
        findViewById<TextView>(R.id.tv_name).setText(floorPlan.name)
        findViewById<TextView>(R.id.tv_type).setText(String.format("建筑面积约%s㎡ / %s", floorPlan.constructionArea, floorPlan.housesType))
        findViewById<TextView>(R.id.tv_desc).setText(floorPlan.description)

        // Only the left arrow is hidden, and only on the first page; the right arrow stays
        // visible.
        if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
            findViewById<ImageView>(R.id.iv_left).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        }
    }

}
