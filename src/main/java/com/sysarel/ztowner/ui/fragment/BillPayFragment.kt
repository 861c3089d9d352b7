/*
 * Shows one house's bills as year headers followed by month rows, and lets the user select months
 * and pay for them. Refresh and load-more call queryBills with the current page, and the
 * billsModel observer either replaces or appends the list. Adapter callbacks keep amount and
 * months in step with the selection and the total label. The pay button opens PayDialog, whose
 * choice starts paymentByWx or paymentByZfb. A success comes back either as a paymentByZfb result
 * status or as a local broadcast, and both call reload to clear the selection and fetch page 1
 * again.
 */
package com.sysarel.ztowner.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.dialog.PayDialog
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.BillAdapter
import com.sysarel.ztowner.entity.BillSection
import com.sysarel.ztowner.ui.viewmodel.BillViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.math.BigDecimal
import java.math.RoundingMode

class BillPayFragment : LazyLoadFragment() {

    companion object {
        /**
         * The house id is stored under the "houseId" key and read lazily by the houseId property,
         * which falls back to "" when no argument was set.
         */
        fun newInstance(houseId: String): BillPayFragment {
            return BillPayFragment().apply {
                val bundle = Bundle()
                bundle.putString("houseId", houseId)
                arguments = bundle
            }
        }
    }

    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Row index of the month whose detail was last requested; the detail callback sets it and the
     * monthBillsModel observer reads it.
     */
    private var position: Int = 0
    private val billAdapter: BillAdapter by lazy {
        BillAdapter()
    }
    private val billViewModel: BillViewModel by lazy {
        ViewModelProviders.of(this).get(BillViewModel::class.java)
    }
    /**
     * One-based page number: a refresh resets it to 1, load-more increments it, and a failed
     * load-more decrements it so the next attempt asks for the same page.
     */
    private var page = 1
    private val houseId: String by lazy {
        arguments?.getString("houseId") ?: ""
    }
    /**
     * The selected total, kept together with months; both come from the adapter callback and are
     * cleared by reload.
     */
    private var amount = BigDecimal.ZERO
    private var months: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bill_pay
    }

    override fun initPrepare() {
        //初始化列表控件
        requireView().findViewById<RecyclerView>(R.id.rv_fees).apply {
            adapter = billAdapter
            layoutManager = LinearLayoutManager(context)
        }
        //初始化合计控件
        formatAmount(BigDecimal.valueOf(0.00))

        //费用选择回调
        billAdapter.setCallback { num, mm, isAll ->
            requireView().findViewById<CheckBox>(R.id.cb_all).isChecked = isAll
            // The adapter reports the selected total, the selected months as a string and whether
            // every row is selected; the select-all box mirrors that last flag.
            amount = num
            months = mm
            formatAmount(amount)
        }
        //查询月度明细回调
        billAdapter.setDetailCallback { pos, month ->
            showLoading()
            this@BillPayFragment.position = pos
            billViewModel.queryBillByMonth(houseId, month)
        }

        //全选
        requireView().findViewById<CheckBox>(R.id.cb_all).setOnClickListener {
            // The click listener runs after the box toggles, so isChecked already holds the new
            // state that selectAll applies.
            billAdapter.selectAll(requireView().findViewById<CheckBox>(R.id.cb_all).isChecked)
        }

        //支付
        requireView().findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // Payment needs a positive total and at least one selected month; otherwise the tap
            // does nothing.
            if (amount > BigDecimal.ZERO && months.isNotEmpty()) {
                val payDialog = PayDialog.newInstance()
                // Dialog choice 0 goes to paymentByWx and 1 to paymentByZfb; any other value is
                // ignored and shows no loading.
                payDialog.setCallback {
                    when (it) {
                        //微信支付
                        0 -> {
                            showLoading()
                            // toPlainString keeps the amount out of exponent notation, so 120.50
                            // is sent as "120.50".
                            billViewModel.paymentByWx(payDialog.activity!!, amount.toPlainString(), houseId, months)
                        }
                        //支付宝支付
                        1 -> {
                            showLoading()
                            billViewModel.paymentByZfb(payDialog.activity!!, amount.toPlainString(), houseId, months)
                        }
                    }
                }
                payDialog.showDialog(childFragmentManager)
            }
        }

        //观察列表数据
        billViewModel.billsModel.observe(this, Observer {
            if (it.status == 200) {
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    // Each year becomes a header section followed by its month sections; two years
                    // of three months each give eight rows.
                    val list: MutableList<BillSection> = mutableListOf()
                    it.data?.let { bills ->
                        for (bill in bills) {
                            list.add(BillSection(true, bill.year))
                            for (month in bill.data) {
                                list.add(BillSection(month))
                            }
                        }
                    }
                    billAdapter.setNewData(list)
                    // The size counts year groups, not months, so fewer than 20 groups in a
                    // response is treated as the last page.
                    if ((it.data?.size ?: 0) < 20) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    val list: MutableList<BillSection> = mutableListOf()
                    it.data?.let { bills ->
                        for (bill in bills) {
                            list.add(BillSection(true, bill.year))
                            for (month in bill.data) {
                                list.add(BillSection(month))
                            }
                        }
                    }
                    billAdapter.addData(list)
                    if ((it.data?.size ?: 0) < 20) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    // Only load-more rolls the page back; a failed refresh leaves page at 1.
                    page--
                }
            }
        })

        //观察二级列表数据
        billViewModel.monthBillsModel.observe(this, Observer {
            dismissLoading()
            // A failed detail query shows the server message, or an empty toast when msg is null.
            if (it.status != 200) {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                billAdapter.showDetail(position, it.data)
            }
        })

        //观察微信支付数据
        billViewModel.paymentByWxModel.observe(this, Observer {
            // Only failure is handled here; a success refresh for this channel arrives through the
            // broadcast receiver below.
            dismissLoading()
            if (it.status != 200) {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        //观察支付宝支付数据
        billViewModel.paymentByZfbModel.observe(this, Observer {
            dismissLoading()
            if (it.status != 200) {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                // "9000" reloads the list, "6001" shows a cancel message, and every other status
                // is reported as a failure.
                when (it?.data?.get("resultStatus")) {
                    "9000" -> {
                        reload()
                    }
                    "6001" -> {
                        Toast.makeText(requireActivity(), "支付取消", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(requireActivity(), "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        //微信支付成功后刷新
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_wei_xin_pau_suc" -> {
                        reload()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_wei_xin_pau_suc")
        // Registered on the host activity's LocalBroadcastManager and unregistered in onDestroy,
        // so the receiver and the fragment share the same lifetime.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver!!, intentFilter)

        //请求列表数据
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // A refresh always starts again from page 1 and replaces the adapter data when the
            // result arrives.
            page = 1
            billViewModel.queryBills(houseId, 0, page)
        }
        //请求列表数据
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            page++
            billViewModel.queryBills(houseId, 0, page)
        }
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener, so the first visible load goes through the same
        // page-1 path as a pull-to-refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun reload() {
        // Besides reloading, the selection state is reset so the pay button cannot resend the
        // amount and months that were just paid.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        amount = BigDecimal.ZERO
        months = ""
        requireView().findViewById<CheckBox>(R.id.cb_all).isChecked = false
        formatAmount(BigDecimal.valueOf(0.00))
    }

    private fun formatAmount(amount: BigDecimal) {
        // The total is rounded to two places half-up, so 12.345 shows as "12.35" and 5 as "5.00".
        val str = StringBuilder().append("合计：¥ ").append(amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).toString()
        val sp = SpannableString(str)
        // The colour span runs from "¥" to the end, which colours the currency sign and the number
        // but not the label before them.
        sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.colorTheme)), str.indexOf("¥"), str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_amount).text = sp
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was created and the fragment is still attached to an
        // activity.
        if (broadcastReceiver != null && activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver!!)
        }
    }
}
