package com.sysarel.ztowner.ui.shop

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.EvaluationAdapter
import com.sysarel.ztowner.adapter.ShopAdapter
import com.sysarel.ztowner.dialog.GuideDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    @Test
    fun reviewsWithoutPicturesShowNoPictureCells() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsEvaluationActivity::class.java).putExtra("goodsId", 101).putExtra("shopId", 1)
        val reviews = start<GoodsEvaluationActivity>(intent).findViewById<RecyclerView>(R.id.rv_evluation)
        Backend.idleUntil { (reviews.adapter as EvaluationAdapter).data.size == 2 }
        reviews.measure(0, 0); reviews.layout(0, 0, 1080, 1920)
        assertEquals(0, reviews.getChildAt(0).findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
    }

    @Test
    fun aServiceShopsAddressWithAHashReachesTheMapAppWhole() {
        val host = show(Fragment())
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val guide = GuideDialog.newInstance(30.2741, 120.1551, "幸福路88号3#楼")
        guide.showDialog(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        guide.dialog!!.findViewById<View>(R.id.tv_shop).performClick() // 百度地图
        val nav = shadowOf(host).nextStartedActivity
        assertEquals("name:幸福路88号3#楼|latlng:30.2741,120.1551", nav.data!!.getQueryParameter("destination"))
    }
}
