/*
 * Hosts a seven-tab order list, with one OrderFragment per tab in a ViewPager and a TabLayout
 * bound to it. The starting tab comes from the "state" extra. The visible fragment reloads
 * whenever its page is selected and on every resume. Tab text is restyled on each selection change
 * through a custom view that a tab gets the first time it changes state.
 */
package com.sysarel.ztowner.ui.shop

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztowner.R
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_order

    // Filled in onCreate with one fragment per title, so indices match tab positions and the casts
    // to OrderFragment further down hold.
    private val fragments = arrayListOf<LazyLoadFragment>()
    private val titles =
        arrayListOf("全部", "待支付", "进行中", "已送达", "待评价", "售后", "已完成")

    // Index of the tab to open first, or 0 (the first tab) when the extra is absent.
    private val state by lazy {
        intent.getIntExtra("state", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // Tabs 0 to 4 pass their own index as the order type, while tab 5 passes 6 and tab 6
        // passes 5.
        titles.forEachIndexed { index, _ ->
            fragments.add(
                OrderFragment.newInstance(
                    // the last two tabs use swapped order types
                    when (index) {
                        6 -> 5
                        5 -> 6
                        else -> index
                    }
                )
            )
        }
        val pagerAdapter = LazyPageAdapter(supportFragmentManager, fragments, titles.toList())
        // Keeps every page in memory, so a fragment's view is not recreated when its page scrolls
        // off screen.
        vp_order.offscreenPageLimit = fragments.size
        vp_order.adapter = pagerAdapter
        tab_order.setupWithViewPager(vp_order)
        tab_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Tabs have no custom view at first, so tab_text is inflated on first use. Its
                // android.R.id.text1 TextView is then styled as unselected: 14sp, regular,
                // color1860.
                if (tab?.customView == null) tab?.setCustomView(R.layout.tab_text)
                tab?.customView?.findViewById<TextView>(android.R.id.text1)
                    ?.apply {
                        textSize = 14F
                        typeface = Typeface.DEFAULT
                        setTextColor(
                            ContextCompat.getColor(
                                this@OrderActivity,
                                R.color.color1860
                            )
                        )
                    }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Same lazy inflation as above, then the selected style: 16sp, bold, color18.
                if (tab?.customView == null) tab?.setCustomView(R.layout.tab_text)
                tab?.customView?.findViewById<TextView>(android.R.id.text1)
                    ?.apply {
                        textSize = 16F
                        typeface = Typeface.DEFAULT_BOLD
                        setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.color18))
                    }
            }
        })

        // This is set before the page listener is added, so the jump to the starting page does not
        // call onPageSelected. The onResume that follows onCreate does the first refresh instead.
        vp_order.currentItem = state

        vp_order.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Reloads a tab each time it becomes the current page.
            override fun onPageSelected(position: Int) {
                (fragments[position] as OrderFragment).refresh()
            }

        })
    }

    // Runs after creation and on every return to the foreground, so the current tab is reloaded
    // each time.
    override fun onResume() {
        super.onResume()
        (fragments[vp_order.currentItem] as OrderFragment).refresh()
    }
}
