/*
 * Sets up a repair-history screen with three tabs, each backed by a RepairHistoryFragment created
 * for a different status code, and shows a count badge on the second tab. The fragments and the
 * string-array titles go into a LazyPageAdapter that drives the ViewPager, and the TabLayout is
 * bound to that pager. A selection listener restyles each tab's title as it is selected or
 * unselected. The activity observes the count from RepairViewModel, then calls loadData to request
 * it.
 */
package com.sysarel.ztowner.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.fragment.RepairHistoryFragment
import com.sysarel.ztowner.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.activity_repair_history.*
import kotlinx.android.synthetic.main.tab_text_number.view.*

class RepairHistoryActivity : BaseActivity() {

    // Built on first use, which is the observe call in onCreate; ViewModelProviders scopes it to
    // this activity, so it survives configuration changes.
    private val repairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener { finish() }

        val fragments = ArrayList<RepairHistoryFragment>()
        val titles = resources.getStringArray(R.array.repair_history_titles)
        // Each tab position maps to the repair status its fragment lists
        titles.forEachIndexed { index, _ ->
            when (index) {
                0 -> fragments.add(RepairHistoryFragment.newInstance(0))
                1 -> fragments.add(RepairHistoryFragment.newInstance(3))
                2 -> fragments.add(RepairHistoryFragment.newInstance(5))
                else -> {
                }
            }
        }
        val lazyAdapter = LazyPageAdapter(supportFragmentManager, fragments, titles.asList())

        vp_history.adapter = lazyAdapter
        tab_history.setupWithViewPager(vp_history)
        // This has to run after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter and would discard custom views set earlier; TabLayout writes each tab's title
        // into the custom view's android.R.id.text1.
        titles.forEachIndexed { index, s ->
            val tab = tab_history.getTabAt(index)
            tab?.setCustomView(R.layout.tab_text_number)
        }
        tab_history.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tvItem = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                tvItem?.textSize = 14f
                tvItem?.typeface = Typeface.DEFAULT
                tvItem?.setTextColor(ContextCompat.getColor(this@RepairHistoryActivity, R.color.color999))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tvItem = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                tvItem?.textSize = 14f
                tvItem?.typeface = Typeface.DEFAULT_BOLD
                tvItem?.setTextColor(ContextCompat.getColor(this@RepairHistoryActivity, R.color.colorTheme))
            }

        })

        // Tab 0 is already selected before the listener is attached, so the listener never styles
        // it; its bold theme-coloured title is applied here by hand.
        val tab = tab_history.getTabAt(0)
        val selectedTabView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
        selectedTabView?.typeface = Typeface.DEFAULT_BOLD
        selectedTabView?.setTextColor(ContextCompat.getColor(this, R.color.colorTheme))

        // The badge is updated only for RESPONSE_OK responses; any other status leaves it as it
        // was. For example, data 4 shows "4" on tab 1, while 0 or null hides it.
        repairViewModel.repairHandlingNumModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                val tab1 = tab_history.getTabAt(1)
                val tabView = tab1?.customView
                val tvNumber = tabView?.tv_number
                if ((it?.data ?: 0) > 0) {
                    tvNumber?.visibility = View.VISIBLE
                    tvNumber?.text = it?.data.toString()
                } else {
                    tvNumber?.visibility = View.GONE
                }
            }

        })

        // Runs after the observer is registered, so the first result updates the badge.
        loadData()

    }

    // Each call asks the view model for a fresh count, and the observer above then redraws the
    // badge.
    fun loadData() {
        repairViewModel.queryRepairHandlingNum()
    }


}
