package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.OrderAdapter
import com.sysarel.ztowner.adapter.ShoppingCarAdapter
import com.sysarel.ztowner.ui.shop.CancelSuccessActivity
import com.sysarel.ztowner.ui.shop.ConfirmOrderActivity
import com.sysarel.ztowner.ui.shop.GoodsDetailActivity
import com.sysarel.ztowner.ui.shop.GoodsPayActivity
import com.sysarel.ztowner.ui.shop.OrderDetailActivity
import com.sysarel.ztowner.ui.shop.OrderFragment
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingCarActivityTest {
    @get:Rule val backend = Backend()

    private inline fun <reified T : Activity> start(intent: Intent?): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        Backend.idleUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun orders(tab: Int): OrderAdapter {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val fragment = OrderFragment.newInstance(tab)
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_news).adapter as OrderAdapter
        val loaded = ViewModelProviders.of(fragment).get(ShopOrderViewModel::class.java).orderModel
        Backend.idleUntil { loaded.value != null }
        return adapter
    }

    @Test
    fun addedGoodsAreOrderedUnpaidWithAnAddressAndCancellingMovesTheOrder() {
        backend.signIn()
        val goods = start<GoodsDetailActivity>(Intent().putExtra("id", 102))
        Backend.idleUntil { goods.goodsData != null }
        goods.findViewById<View>(R.id.tv_add_car).performClick()
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "加入购物车成功" }

        val car = start<ShoppingCarActivity>(null)
        val items = car.findViewById<RecyclerView>(R.id.rv_enable).adapter as ShoppingCarAdapter
        Backend.idleUntil { items.data.isNotEmpty() }
        assertEquals(listOf("东北大米 10kg"), items.data.flatMap { it.list }.map { it.name })
        assertEquals(View.VISIBLE, car.findViewById<View>(R.id.cl_disable).visibility) // the seeded sold-out goods
        car.findViewById<View>(R.id.cb_all).performClick()
        Backend.idleUntil { car.money == "64.00" }
        car.findViewById<View>(R.id.tv_pay).performClick()

        val confirm = start<ConfirmOrderActivity>(nextStarted(car))
        confirm.findViewById<View>(R.id.tv_pay).performClick()
        val pay = start<GoodsPayActivity>(nextStarted(confirm))
        Backend.idleUntil { pay.addressId != null }
        assertEquals("¥64.00", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        pay.findViewById<View>(R.id.tv_wx).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()

        val unpaid = orders(1)
        assertEquals(1, unpaid.data.size)
        assertEquals("待支付", unpaid.data[0].stateStr)
        val no = unpaid.data[0].orderNo
        val detail = start<OrderDetailActivity>(Intent().putExtra("orderNo", no).putExtra("type", unpaid.data[0].type))
        Backend.idleUntil { detail.findViewById<TextView>(R.id.tv_num).text.toString() == no }
        assertEquals("待支付", detail.findViewById<TextView>(R.id.tv_state).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_address).text.contains("幸福小区"))

        detail.findViewById<View>(R.id.tv_grey).performClick()
        Backend.idleUntil { detail.supportFragmentManager.fragments.any { it is AlertDialog } }
        val ask = detail.supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single()
        ask.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(CancelSuccessActivity::class.java.name, nextStarted(detail).component!!.className)
        assertTrue(orders(1).data.isEmpty())
        assertEquals(no, orders(0).data.first().orderNo)
    }
}
