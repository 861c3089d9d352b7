/*
 * Shows a house's bills in two tabbed pages built from the bills_titles array, with
 * BillPayFragment and BillPaidFragment both given the housesId of the "house" extra. After
 * setupWithViewPager, each tab gets the tab_text custom view. A tab listener then restyles that
 * view's text1 on selection changes: bold in the theme colour when selected, plain in color999
 * otherwise. The first tab is styled by hand at the end because it is already selected before the
 * listener is added.
 */
package com.sysarel.ztowner.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.fragment.BillPaidFragment
import com.sysarel.ztowner.ui.fragment.BillPayFragment
import kotlinx.android.synthetic.main.activity_bills.*

class BillsActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_bills

    private val house by lazy {
        // Nullable; an absent extra gives both fragments an empty id.
        intent.getParcelableExtra<HouseEntity>("house")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        simpleToolbar.setNavigationOnClickListener {
            finish()
        }



        val fragments = arrayListOf<Fragment>()

        val billTitles = resources.getStringArray(R.array.bills_titles)
        // Only indices 0 and 1 add a fragment, so any further title in the array has no page of
        // its own.
        billTitles.forEachIndexed { index, _ ->
            when (index) {
                0 -> {
                    fragments.add(BillPayFragment.newInstance(house?.housesId ?: ""))
                }
                1 -> {
                    fragments.add(BillPaidFragment.newInstance(house?.housesId ?: ""))
                }
            }
        }
        val pageAdapter = LazyPageAdapter(supportFragmentManager, fragments, billTitles.toList())
        vp_bills.adapter = pageAdapter
        tab_bills.setupWithViewPager(vp_bills)
        // Custom views are set after setupWithViewPager because that call rebuilds the tabs from
        // the adapter's titles.
        billTitles.forEachIndexed { index, _ ->
            tab_bills.getTabAt(index)?.setCustomView(R.layout.tab_text)
        }

        tab_bills.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.run {
                    textSize = 14f
                    typeface = Typeface.DEFAULT
                    setTextColor(ContextCompat.getColor(this@BillsActivity, R.color.color999))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.run {
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColor(this@BillsActivity, R.color.colorTheme))
                }
            }
        })

        // The listener is not called for the tab that is already selected, so tab 0 gets its
        // selected style here.
        val selectedTabView = tab_bills.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)
        selectedTabView?.typeface = Typeface.DEFAULT_BOLD
        selectedTabView?.setTextColor(ContextCompat.getColor(this,R.color.colorTheme))



    }
}
