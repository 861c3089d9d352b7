/*
 * Shows a tabbed shop screen for the "type" extra taken from the launching intent. It asks
 * SpecialShopViewModel for the goods categories of that type. When the observed response succeeds
 * with a non-empty list, it builds one SpecialShopFragment page and one tab title per category and
 * binds them to the ViewPager and TabLayout. A tab listener restyles tab text so the selected tab
 * is bold at 16sp and the others are regular at 14sp.
 */
package com.sysarel.ztowner.ui.shop

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.viewmodel.SpecialShopViewModel
import kotlinx.android.synthetic.main.activity_special_shop.*

class SpecialShopActivity : BaseActivity() {
    private val specialShopViewModel: SpecialShopViewModel by lazy {
        ViewModelProviders.of(this).get(SpecialShopViewModel::class.java)
    }
    // Read once on first access; a missing extra gives 1, which is also the only value that sets a
    // toolbar title.
    private val type by lazy {
        intent.getIntExtra("type", 1)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_special_shop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        if(type == 1)simpleToolbar.setText("拎包入住")
        specialShopViewModel.typeModel.observe(this, Observer {
            // A failed status, null data or an empty list all lead to the toast, and the pager
            // then gets no adapter at all.
            if (it.status == Constants.RESPONSE_OK && !it.data.isNullOrEmpty()) {
                val fragments: ArrayList<SpecialShopFragment> = arrayListOf()
                val titles: ArrayList<String> = arrayListOf()
                it.data?.forEach { goods ->
                    fragments.add(SpecialShopFragment.newInstance(type,goods.id))
                    titles.add(goods.name)
                }
                val baseFragmentAdapter = LazyPageAdapter(
                    supportFragmentManager, fragments,
                    titles.toList()
                )
                // Keeps every category page alive while switching tabs; with five categories the
                // limit becomes 5.
                vp_goods.offscreenPageLimit = fragments.size
                vp_goods.adapter = baseFragmentAdapter
                // Called after the adapter is set, because the tabs are rebuilt from the adapter's
                // page titles.
                tab_shop.setupWithViewPager(vp_goods)
            } else {
                Toast.makeText(this, "商品类型获取失败", Toast.LENGTH_SHORT).show()
            }
        })
        tab_shop.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Tabs start without a custom view, so tab_text is inflated on first use and its
            // android.R.id.text1 TextView is the one restyled.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 当Tab取消选择的时候，恢复为未选择状态
                if (tab?.customView == null) tab?.setCustomView(R.layout.tab_text)
                val view = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                view?.textSize = 14f
                view?.typeface = Typeface.DEFAULT//设置非字体加粗
                view?.setTextColor(ContextCompat.getColor(this@SpecialShopActivity, R.color.color1860))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 当当前Tab被选择的时候，改变为选择状态
                if (tab?.customView == null) tab?.setCustomView(R.layout.tab_text)
                val view = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                view?.textSize = 16f
                view?.typeface = Typeface.DEFAULT_BOLD//设置字体加粗
                view?.setTextColor(ContextCompat.getColor(this@SpecialShopActivity, R.color.color18))
            }

        })
        // Requested last, so the observer and the tab listener are already registered when the
        // categories arrive.
        specialShopViewModel.queryGoodsClassify(type)
    }

}
