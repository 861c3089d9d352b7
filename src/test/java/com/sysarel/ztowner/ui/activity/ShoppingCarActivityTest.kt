/*
 * Runs the shop's order flows end to end against the test backend. orders() shows an OrderFragment
 * for one tab and waits for its view model's order data. confirmAsked() presses OK on the
 * AlertDialog that an order action raises. The tests add goods to the cart and pay with a platform
 * coupon, then cancel the unpaid order. They take a delivered order through receipt, evaluation
 * and after-sale. They also reprice a cart row with an empty shop id and check that a failed price
 * query opens no order screen.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.show
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.adapter.OrderAdapter
import com.sysarel.ztowner.adapter.ShoppingCarAdapter
import com.sysarel.ztowner.entity.CouponBean
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.ui.shop.AddAfterActivity
import com.sysarel.ztowner.ui.shop.AddEvaluateActivity
import com.sysarel.ztowner.ui.shop.CancelSuccessActivity
import com.sysarel.ztowner.ui.shop.ConfirmOrderActivity
import com.sysarel.ztowner.ui.shop.GoodsDetailActivity
import com.sysarel.ztowner.ui.shop.GoodsPayActivity
import com.sysarel.ztowner.ui.shop.OrderDetailActivity
import com.sysarel.ztowner.ui.shop.OrderFragment
import com.sysarel.ztowner.ui.shop.ShopCouponActivity
import com.sysarel.ztowner.ui.viewmodel.GoodsInfoViewModel
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingCarActivityTest {
    @get:Rule val backend = Backend()

    /**
     * The adapter is captured before waiting, and the wait is on orderModel, so a list that comes
     * back empty also ends it. The cancel check on tab 1 needs exactly that.
     */
    private fun orders(tab: Int): OrderAdapter {
        val fragment = OrderFragment.newInstance(tab)
        show(fragment)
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
        // flatMap gathers goods from every shop row, so the enabled list must hold exactly one
        // item across all shops.
        assertEquals(listOf("东北大米 10kg"), items.data.flatMap { it.list }.map { it.name })
        Backend.idleUntil { car.findViewById<View>(R.id.cl_disable).visibility == View.VISIBLE } // the seeded sold-out goods
        // Measuring and laying out makes the RecyclerView bind its first row; before layout,
        // findViewHolderForAdapterPosition would return null.
        val shopRow = car.findViewById<RecyclerView>(R.id.rv_enable).run { measure(0, 0); layout(0, 0, 1080, 1920); findViewHolderForAdapterPosition(0)!!.itemView }
        val goodsRows = shopRow.findViewById<RecyclerView>(R.id.rv_goods)
        // The goods row inside the shop row must open GoodsDetailActivity, which is started and
        // left to load before the cart is used again.
        goodsRows.clickItem(0)
        val shown = start<GoodsDetailActivity>(nextStarted(car))
        Backend.idleUntil { shown.goodsData != null }
        // iv_add raises the row's quantity. Select-all then brings the total to 123.00, which
        // matches 2 × 59.00 plus 5.00 freight, the same figures the repricing test spells out.
        goodsRows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_add).performClick()
        car.findViewById<View>(R.id.cb_all).performClick()
        Backend.idleUntil { car.money == "123.00" }
        car.findViewById<View>(R.id.tv_pay).performClick()

        // the platform coupon's discount shows on the order's coupon line, not on the shop's
        val confirm = start<ConfirmOrderActivity>(nextStarted(car))
        confirm.findViewById<View>(R.id.ll_coupon).performClick()
        val choose = nextStarted(confirm)
        val coupons = start<ShopCouponActivity>(choose)
        val couponList = coupons.findViewById<RecyclerView>(R.id.rv_houses)
        Backend.idleUntil { couponList.adapter!!.itemCount > 0 }
        couponList.clickItem(0)
        // The chooser's result is passed back by hand under the intent that started it, as results
        // are not delivered between activities automatically here.
        shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(coupons).resultIntent)
        // The platform coupon's 15.00 shows on the order-wide coupon line while the shop line
        // stays blank, and the total becomes 123.00 − 15.00 = 108.00.
        assertEquals("-¥15.00", confirm.findViewById<View>(R.id.ll_coupon).findViewById<TextView>(R.id.tv_discount).text.toString())
        val shopLine = confirm.findViewById<RecyclerView>(R.id.rv_shop).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("", shopLine.findViewById<TextView>(R.id.tv_discount).text.toString())
        Backend.idleUntil { confirm.money == "108.00" }
        confirm.findViewById<View>(R.id.tv_pay).performClick()
        val pay = start<GoodsPayActivity>(nextStarted(confirm))
        // Paying waits for addressId, so the order goes out with the address the detail later
        // shows.
        Backend.idleUntil { pay.addressId != null }
        assertEquals("¥108.00", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        pay.findViewById<View>(R.id.tv_wx).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()

        // No payment reply is fed back after the WeChat pay click, so the order must sit in tab 1
        // as unpaid.
        val unpaid = orders(1)
        assertEquals(1, unpaid.data.size)
        assertEquals("待支付", unpaid.data[0].stateStr)
        val no = unpaid.data[0].orderNo
        val detail = start<OrderDetailActivity>(Intent().putExtra("orderNo", no).putExtra("type", unpaid.data[0].type))
        Backend.idleUntil { detail.findViewById<TextView>(R.id.tv_num).text.toString() == no }
        assertEquals("待支付", detail.findViewById<TextView>(R.id.tv_state).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_address).text.contains("幸福小区"))

        detail.findViewById<View>(R.id.tv_grey).performClick()
        detail.confirmAsked()
        assertEquals(CancelSuccessActivity::class.java.name, nextStarted(detail).component!!.className)
        // After cancelling, tab 1 must be empty while tab 0 lists this order first.
        assertTrue(orders(1).data.isEmpty())
        assertEquals(no, orders(0).data.first().orderNo)
    }

    /**
     * Waits until an AlertDialog is attached, then presses its OK button; single() fails if
     * several are present.
     */
    private fun OrderDetailActivity.confirmAsked() {
        Backend.idleUntil { supportFragmentManager.fragments.any { it is AlertDialog } }
        supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single().dialog!!.findViewById<View>(R.id.tv_ok).performClick()
    }

    @Test
    fun aDeliveredOrderIsReceivedThenEvaluatedThenTakenToAfterSale() {
        backend.signIn()
        // The order number and type name an order the test server holds as delivered.
        val order = Intent().putExtra("orderNo", "S2026120100001").putExtra("type", 1)
        var detail = start<OrderDetailActivity>(order)
        // The lambda looks the button up on whatever detail currently holds, so it follows the
        // screen reassigned below.
        val button = { detail.findViewById<TextView>(R.id.tv_orange) }
        Backend.idleUntil { button().text == "确认收货" }
        button().performClick()
        detail.confirmAsked()
        Backend.idleUntil { button().text == "去评价" }
        button().performClick()
        val evaluate = start<AddEvaluateActivity>(nextStarted(detail))
        // Saving with nothing entered must still finish the screen, which the test takes as the
        // evaluation being accepted.
        evaluate.findViewById<View>(R.id.tv_save).performClick()
        Backend.idleUntil { evaluate.isFinishing }

        // A fresh detail screen reads the order's state after evaluation, which must now offer
        // after-sale.
        detail = start<OrderDetailActivity>(order)
        Backend.idleUntil { button().text == "申请售后" }
        button().performClick()
        val afterSale = nextStarted(detail)
        assertEquals(AddAfterActivity::class.java.name, afterSale.component!!.className)
        assertEquals("S2026120100001", afterSale.getStringExtra("orderNo"))
    }

    @Test
    fun aShopRowWithoutIdTakesCouponsAndIsRepriced() {
        backend.signIn()
        val row = ShoppingCarItem("", "自营", listOf(GoodsBean(goodsId = "102", number = "2", price = "59.00", freightMoney = "5")))
        val confirm = start<ConfirmOrderActivity>(Intent().putExtra("list", arrayListOf(row)))
        val shopLine = confirm.findViewById<RecyclerView>(R.id.rv_shop).run { measure(0, 0); layout(0, 0, 1080, 1920); findViewHolderForAdapterPosition(0)!!.itemView }
        shopLine.findViewById<View>(R.id.tv_discount).performClick()
        // The empty shop id reaches the coupon chooser as 0; the -1 default would show the extra
        // was missing.
        assertEquals(0, nextStarted(confirm).getIntExtra("id", -1))
        confirm.findViewById<View>(R.id.ll_coupon).performClick()
        val choose = nextStarted(confirm)
        // A coupon with userCouponId 1 is handed back directly instead of going through the
        // chooser screen.
        shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, Intent().putExtra("coupon", CouponBean(userCouponId = 1)))
        Backend.idleUntil { confirm.money == "108.00" } // 2 × 59.00 + 5.00 freight − 15.00 off
    }

    @Test
    fun aFailedPriceQueryOpensNoOrder() {
        backend.signIn()
        val goods = start<GoodsDetailActivity>(Intent().putExtra("id", 102))
        Backend.idleUntil { goods.goodsData != null }
        // With the server stopped, the buy click's price request fails.
        backend.server.stop() // the network drops
        goods.findViewById<View>(R.id.tv_buy).performClick()
        val price = ViewModelProviders.of(goods).get(GoodsInfoViewModel::class.java).priceModel
        // The wait relies on priceModel getting a value even when the request fails; no activity
        // may be started afterwards.
        Backend.idleUntil { price.value != null }
        assertNull(shadowOf(goods).nextStartedActivity)
    }
}
