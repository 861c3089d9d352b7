/*
 * Binds one shop's block on an order-confirmation screen: a nested goods list, a
 * delivery-or-pickup choice, an optional coupon and the resulting total. Each bind builds a new
 * nested OrderGoodsAdapter for the item's goods. The two choice buttons write the choice into the
 * bound ShoppingCarItem and rebind the row, so the freight, discount and total are always
 * recomputed from that item's current state.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.ui.shop.ShopInfoActivity

import org.jetbrains.anko.startActivity

class OrderConfirmAdapter : BaseQuickAdapter<ShoppingCarItem, SimpleViewHolder>(R.layout.item_order_confirm) {
    override fun convert(helper: SimpleViewHolder?, item: ShoppingCarItem?) {

        helper?.setText(R.id.tv_name, item?.name)
        val tvName = helper?.getView<TextView>(R.id.tv_name)
        val rv = helper?.getView<RecyclerView>(R.id.rv_list)
        val tvSend = helper?.getView<View>(R.id.tv_send)
        val tvSelf = helper?.getView<View>(R.id.tv_self)
        val tvCoupon = helper?.getView<TextView>(R.id.tv_coupon)
        // This is created on every bind, so a recycled row never keeps the previous shop's goods
        // adapter.
        val mAdapter = OrderGoodsAdapter()
        rv?.run {
            layoutManager = LinearLayoutManager(mContext)
            mAdapter.setNewData(item?.list)
            adapter = mAdapter
        }
        tvName?.text = item?.name
        tvName?.setOnClickListener {
            // The shop id is passed as an Int extra named "id"; a null item or id passes null.
            mContext.startActivity<ShopInfoActivity>("id" to item?.id?.toInt())
        }

        // At most one option is selected: the distribution flag picks send or self, and a null
        // item leaves both unselected.
        tvSend?.isSelected = item != null && item.distribution
        tvSelf?.isSelected = item != null && !item.distribution

        // This changes the bound item itself, then rebinds this row so the selection, freight and
        // total all refresh.
        tvSend?.setOnClickListener {
            item?.distribution = true
            notifyItemChanged(helper!!.adapterPosition)
        }
        tvSelf?.setOnClickListener {
            item?.distribution = false
            notifyItemChanged(helper!!.adapterPosition)
        }

        // Freight is added once per goods line, not per unit, and only when delivery is chosen;
        // pickup leaves it at 0.
        var sendMoney = 0.0
        if (item != null && item.distribution) {
            for (goods in item.list){
                sendMoney+= goods.freightMoney.toDouble()
            }
        }

        helper?.setText(R.id.tv_send_fee, String.format("¥%.2f", sendMoney))

        var discountMoney = 0.0
        if (item != null && item.couponBean != null) {
            tvCoupon?.visibility = View.VISIBLE
            tvCoupon?.text = item.couponBean?.couponName
            // A coupon without an orderDiscount subtracts nothing.
            discountMoney = item.couponBean?.orderDiscount ?: 0.0
            helper?.setText(R.id.tv_discount, String.format("-¥%.2f", item.couponBean?.orderDiscount))
        } else {
            tvCoupon?.visibility = View.GONE
            helper?.setText(R.id.tv_discount, "")
        }

        var totalMoney = 0.0

        item?.list?.forEach {
            totalMoney += it.price.toDouble() * it.number.toDouble()
        }

        // For example, lines of 10.00×2 and 5.50×1 with freights 3 and 2, delivery on and a 4.00
        // coupon give 25.50 + 5.00 − 4.00 = ¥26.50.
        helper?.setText(R.id.tv_total, String.format("¥%.2f", totalMoney+  sendMoney - discountMoney))

        // This registers tv_discount as a child view, so taps go to the adapter's item-child click
        // listener and are not handled here.
        helper?.addOnClickListener(R.id.tv_discount)


    }

}
