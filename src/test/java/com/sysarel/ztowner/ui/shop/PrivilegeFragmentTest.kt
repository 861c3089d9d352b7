package com.sysarel.ztowner.ui.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.ShopAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivilegeFragmentTest {
    @get:Rule val backend = Backend()

    @Test
    fun mallListsShopsThenShopGoodsThenGoodsDetailShowsEvaluations() {
        backend.signIn()
        val mall = PrivilegeFragment()
        val host = show(mall)
        val shops = mall.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Backend.idleUntil { (shops.adapter as ShopAdapter).data.isNotEmpty() }
        assertEquals(listOf("邻里生活超市", "安家家居馆", "好帮手家政"), (shops.adapter as ShopAdapter).data.map { it.name })

        shops.clickItem(0)
        val shop = start<ShopInfoActivity>(shadowOf(host).nextStartedActivity)
        val goods = shop.findViewById<RecyclerView>(R.id.rv_goods)
        Backend.idleUntil { (goods.adapter?.itemCount ?: 0) > 0 }
        goods.clickItem(0)
        val detail = start<GoodsDetailActivity>(shadowOf(shop).nextStartedActivity)
        Backend.idleUntil { detail.findViewById<TextView>(R.id.tv_nick).text.isNotEmpty() }
        assertEquals("红富士苹果 5斤", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("2", detail.findViewById<TextView>(R.id.tv_evaluation_count).text.toString())
        assertEquals("王五", detail.findViewById<TextView>(R.id.tv_nick).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout_evaluation).visibility)
    }
}
