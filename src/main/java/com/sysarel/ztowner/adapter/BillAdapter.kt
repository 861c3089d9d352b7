/*
 * Drives a sectioned bill list: headers show a year, and content rows show a bill's name, rounded
 * amount, a selection radio and an expandable detail block. Toggling a radio or calling selectAll
 * recomputes totals through computeAmount, which reports them to callback. Tapping a month with no
 * detail calls detailCallback, and the host answers with showDetail.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.BillEntity
import com.sysarel.ztowner.entity.BillSection
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * isSelect only controls whether the radio icon is visible; the selection state lives on each
 * BillSection.
 */
class BillAdapter(private val isSelect: Boolean = true) : BaseSectionQuickAdapter<BillSection, SimpleViewHolder>(R.layout.layout_bill_content_item, R.layout.layout_bill_header_item, null) {
    override fun convertHead(helper: SimpleViewHolder?, item: BillSection?) {
        helper?.setText(R.id.tv_year, item?.header)
    }

    override fun convert(helper: SimpleViewHolder?, item: BillSection?) {
        val ivSelect = helper?.getView<ImageView>(R.id.iv_select)
        ivSelect?.setImageResource(if (item?.isSelect == true) R.mipmap.radio_choice else R.mipmap.radio)
        ivSelect?.setOnClickListener {
            item?.isSelect = !item!!.isSelect
            // The flag is flipped before computeAmount runs, so the reported totals include this
            // tap.
            computeAmount()
            notifyItemChanged(helper!!.adapterPosition)
        }
        ivSelect?.visibility = if (isSelect) View.VISIBLE else View.GONE

        val tvMonth = helper?.getView<TextView>(R.id.tv_month)
        tvMonth?.text = item?.t?.name

        tvMonth?.setOnClickListener {
            // With no detail loaded yet, detailCallback asks the host to fetch it; showDetail later
            // fills and expands the row. Once loaded, taps only toggle expansion.
            if (item?.t?.detail.isNullOrEmpty()) {
                detailCallback?.invoke(helper!!.adapterPosition, item?.t?.month ?: "")
            } else {
                item?.isExpand = !item!!.isExpand
                notifyItemChanged(helper!!.adapterPosition)
            }
        }

        // Amounts are rounded half-up to two places, so 12.345 shows as 12.35. ll_desc is visible
        // only while the row is expanded.
        helper?.setText(R.id.tv_amount, item?.t?.amount?.setScale(2, RoundingMode.HALF_UP)?.toPlainString())
                ?.setGone(R.id.ll_desc, item?.isExpand == true)
                ?.setText(R.id.tv_fee_desc, item?.t?.detail)
                ?.setText(R.id.tv_fee_amount, item?.t?.sum)
    }

    /**
     * Sums the amounts of selected content rows and joins their months with commas, dropping the
     * last comma. For example, rows 01 (100, selected), 02 (50.5, selected) and 03 (unselected)
     * report 150.5, "01,02" and false. isSelectAll compares the selected count with the non-header
     * count, so a list with no content rows reports true.
     */
    private fun computeAmount() {
        var amount = BigDecimal.ZERO
        val stringBuilder = StringBuilder()
        var num = 0
        var headerSize = 0
        for (billSection in data) {
            if (billSection.isHeader) {
                headerSize++
            }
            if (!billSection.isHeader && billSection.isSelect) {
                amount = amount.add(billSection.t.amount)
                stringBuilder.append(billSection.t.month).append(",")
                num++
            }
        }
        callback?.invoke(amount, if (stringBuilder.isNotEmpty()) stringBuilder.deleteCharAt(stringBuilder.length - 1).toString() else "", (data.size - headerSize) == num)
    }

    private var callback: ((amount: BigDecimal, month: String, isSelectAll: Boolean) -> Unit)? = null
    fun setCallback(callback: (amount: BigDecimal, month: String, isSelectAll: Boolean) -> Unit) {
        this.callback = callback
    }

    private var detailCallback: ((position: Int, month: String) -> Unit)? = null
    fun setDetailCallback(callback: (position: Int, month: String) -> Unit) {
        this.detailCallback = callback
    }

    fun showDetail(position: Int, data: List<BillEntity>?) {
        // Null or empty detail leaves the row untouched, so a later tap on its month asks for the
        // detail again.
        if (data.isNullOrEmpty()) {
            return
        }
        val line = StringBuilder()
        val amount = StringBuilder()
        for (billEntity in data) {
            line.append(billEntity.name).append("\n")
            amount.append(billEntity.amount.toPlainString()).append("\n")
        }
        // Names and amounts are joined one per line with the final newline removed. For example,
        // entries (Water, 10) and (Power, 20.5) give "Water\nPower" and "10\n20.5".
        this.data[position].t.detail = line.deleteCharAt(line.length - 1).toString()
        this.data[position].t.sum = amount.deleteCharAt(amount.length - 1).toString()
        this.data[position].isExpand = true
        notifyItemChanged(position)
    }

    fun selectAll(check: Boolean) {
        // Header entries get the flag too, but computeAmount ignores it on them.
        data.forEach {
            it.isSelect = check
        }
        notifyDataSetChanged()
        computeAmount()
    }
}
