/*
 * Robolectric tests walk the mall from the shop list to a shop's goods, then to a goods detail
 * with its evaluations, and check paging, a review list without pictures, and map navigation for a
 * shop address. All but the last sign in through the Backend rule and wait for server data. The
 * paging test sets ShopViewModel's shopListModel directly, so the test itself fixes the size and
 * content of each reply. The navigation test hosts GuideDialog on an empty Fragment and registers
 * the map app's package so the dialog can start navigation.
 */
package com.sysarel.ztowner.ui.shop

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.EvaluationAdapter
import com.sysarel.ztowner.adapter.ShopAdapter
import com.sysarel.ztowner.entity.ShopBean
import com.sysarel.ztowner.ui.viewmodel.ShopViewModel
import com.sysarel.ztowner.dialog.GuideDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // The names arrive in the server's order, so row 0 is the first shop.
        assertEquals(listOf("邻里生活超市", "安家家居馆", "好帮手家政"), (shops.adapter as ShopAdapter).data.map { it.name })

        // The click starts ShopInfoActivity from the host; its intent is taken from the host's
        // shadow and launched.
        shops.clickItem(0)
        val shop = start<ShopInfoActivity>(shadowOf(host).nextStartedActivity)
        val goods = shop.findViewById<RecyclerView>(R.id.rv_goods)
        // A missing adapter counts as zero items, so the wait doesn't fail before the goods list
        // is set up.
        Backend.idleUntil { (goods.adapter?.itemCount ?: 0) > 0 }
        goods.clickItem(0)
        val detail = start<GoodsDetailActivity>(shadowOf(shop).nextStartedActivity)
        // The wait is on the reviewer's nickname, which depends on the evaluations having loaded;
        // the name and count checks that follow rely on the same load.
        Backend.idleUntil { detail.findViewById<TextView>(R.id.tv_nick).text.isNotEmpty() }
        assertEquals("红富士苹果 5斤", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("2", detail.findViewById<TextView>(R.id.tv_evaluation_count).text.toString())
        assertEquals("王五", detail.findViewById<TextView>(R.id.tv_nick).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout_evaluation).visibility)
        assertNull(detail.findViewById<RecyclerView>(R.id.rv_photo).adapter) // an evaluation without photos shows none
    }

    @Test
    fun aFullPageOfShopsEndsTheLoadMoreSoTheNextPageCanLoad() {
        backend.signIn()
        val mall = PrivilegeFragment()
        show(mall)
        val shops = mall.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as ShopAdapter
        Backend.idleUntil { shops.data.isNotEmpty() }
        val refresh = mall.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The checks below count on the fragment observing this LiveData, so setting its value
        // plays the server's reply with no network.
        val replies = ViewModelProviders.of(mall).get(ShopViewModel::class.java).shopListModel
        // Page n gives 20 shops with ids n*100+1 to n*100+20; for example, page 2 gives ids 201 to
        // 220 named 店铺2-1 to 店铺2-20, so the two pages never share an id.
        val fullPage = { page: Int -> HttpResult(200, "", ArrayList((1..20).map { ShopBean(id = page * 100 + it, name = "店铺$page-$it") })) }
        refresh.autoRefresh()
        replies.value = fullPage(1) // the server's answer to the refresh: 20 shops, more may follow
        // single() fails unless exactly one NestedScrollView is among the refresh layout's
        // children.
        val content = (0 until refresh.childCount).map { refresh.getChildAt(it) }.filterIsInstance<NestedScrollView>().single()
        // Scrolling far past the content is clamped to the bottom, which puts the list at its end.
        content.scrollTo(0, 100_000) // at the end of the list
        // The same 800-pixel upward drag as in the points test starts the load more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, 100f, 0))
        replies.value = fullPage(2) // its answer to the pull up: 20 more
        // 20 plus 20 gives 40, showing that the second page was appended and didn't replace the
        // first.
        assertEquals(40, shops.data.size)
        // The refresh layout's last child is the footer, hidden once loading more has ended.
        assertEquals(View.GONE, refresh.getChildAt(refresh.childCount - 1).visibility) // the footer no longer spins
    }

    @Test
    fun reviewsWithoutPicturesShowNoPictureCells() {
        backend.signIn()
        // goodsId 101 and shopId 1 pick the goods whose two reviews the server returns.
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsEvaluationActivity::class.java).putExtra("goodsId", 101).putExtra("shopId", 1)
        val reviews = start<GoodsEvaluationActivity>(intent).findViewById<RecyclerView>(R.id.rv_evluation)
        Backend.idleUntil { (reviews.adapter as EvaluationAdapter).data.size == 2 }
        // Measuring and laying out binds the visible rows, so child 0 exists for the check.
        reviews.measure(0, 0); reviews.layout(0, 0, 1080, 1920)
        // An adapter is set on the picture grid, but it holds no cells.
        assertEquals(0, reviews.getChildAt(0).findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
    }

    @Test
    fun aServiceShopsAddressWithAHashReachesTheMapAppWhole() {
        val host = show(Fragment())
        // With a package of this name installed, the package manager reports the map app as
        // present.
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val guide = GuideDialog.newInstance(30.2741, 120.1551, "幸福路88号3#楼")
        guide.showDialog(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        guide.dialog!!.findViewById<View>(R.id.tv_shop).performClick() // 百度地图
        val nav = shadowOf(host).nextStartedActivity
        // The '#' survives inside the query value; left unencoded, it would start a URI fragment
        // and cut the address short at "幸福路88号3".
        assertEquals("name:幸福路88号3#楼|latlng:30.2741,120.1551", nav.data!!.getQueryParameter("destination"))
    }
}
