/*
 * Follows the unpaid bills of house 101 through the bills screen. The pay page lists months under
 * year headers, expands a month's fee items and totals a full selection. It then starts a Wx
 * payment that the server accepts while the months stay unpaid. An "action_wei_xin_pau_suc"
 * broadcast reloads the list and clears the selection, and the second page shows the paid months.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.robolectric.RuntimeEnvironment
import com.sysarel.zhongtian.dialog.PayDialog
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.adapter.BillAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.fragment.BillPaidFragment
import com.sysarel.ztowner.ui.fragment.BillPayFragment
import com.sysarel.ztowner.ui.viewmodel.BillViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillsActivityTest {
    @get:Rule val backend = Backend()

    private val house = HouseEntity("1单元", "1-101", "101", "示例花园", "1", "1栋", "1")

    /**
     * Flattens the sectioned adapter into header text for years and month names, in list order.
     */
    private fun months(adapter: BillAdapter) = adapter.data.map { if (it.isHeader) it.header else it.t.name }

    @Test
    fun unpaidMonthsShowWithDetailAndPayingByWeChatLeavesThemUnpaid() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), BillsActivity::class.java).putExtra("house", house)
        val activity = start<BillsActivity>(intent)
        val pay = activity.supportFragmentManager.fragments.filterIsInstance<BillPayFragment>().single()
        val unpaidList = pay.requireView().findViewById<RecyclerView>(R.id.rv_fees)
        val unpaid = unpaidList.adapter as BillAdapter
        Backend.idleUntil { unpaid.data.isNotEmpty() }
        assertEquals(listOf("2025", "2月", "1月", "2024", "12月"), months(unpaid))

        // a month's fee items open under its row
        unpaidList.measure(0, 0); unpaidList.layout(0, 0, 1080, 1920)
        unpaidList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_month).performClick()
        Backend.idleUntil { unpaid.data[1].isExpand }
        assertEquals("物业费\n水费", unpaid.data[1].t.detail)

        val all = pay.requireView().findViewById<CheckBox>(R.id.cb_all)
        // Selecting all gives 423.50, the sum that the server's three unpaid months are expected
        // to add up to.
        all.performClick()
        val total = (all.parent as View).findViewById<TextView>(R.id.tv_amount)
        assertEquals("合计：¥ 423.50", total.text.toString())
        pay.requireView().findViewById<View>(R.id.tv_pay).performClick()
        // Lets the dialog's transaction commit before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = pay.childFragmentManager.fragments.filterIsInstance<PayDialog>().single()
        dialog.dialog!!.findViewById<View>(R.id.tv_wx).performClick()
        val wx = ViewModelProviders.of(pay).get(BillViewModel::class.java).paymentByWxModel
        Backend.idleUntil { wx.value != null }
        assertEquals(200, wx.value!!.status)
        // no WeChat on the host: the order exists but nothing is paid
        val stillUnpaid = OwnerApp.instance.ownerServer.queryBills("101", 0, 1, 20).blockingFirst().data!!
        assertEquals(listOf("2025-02", "2025-01", "2024-12"), stillUnpaid.flatMap { y -> y.data.map { it.month } })
        // a payment reported by WeChat reloads the list and clears the selection: paying again asks for nothing
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("action_wei_xin_pau_suc"))
        // Waits for both the cleared total and the reloaded list.
        Backend.idleUntil { total.text.toString() == "合计：¥ 0.00" && unpaid.data.isNotEmpty() }
        pay.requireView().findViewById<View>(R.id.tv_pay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With nothing selected, tapping pay shows no dialog.
        assertEquals(0, pay.childFragmentManager.fragments.filterIsInstance<PayDialog>().size)
        // The second page holds BillPaidFragment, which loads the paid months itself.
        activity.findViewById<ViewPager>(R.id.vp_bills).currentItem = 1
        val paid = activity.supportFragmentManager.fragments.filterIsInstance<BillPaidFragment>().single()
        val paidAdapter = paid.requireView().findViewById<RecyclerView>(R.id.rv_fees).adapter as BillAdapter
        Backend.idleUntil { paidAdapter.data.isNotEmpty() }
        assertEquals(listOf("2024", "11月"), months(paidAdapter))
    }
}
