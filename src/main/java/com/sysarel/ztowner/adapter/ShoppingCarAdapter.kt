/*
 * Binds one cart row per shop, each holding a nested list of that shop's goods drawn by
 * ShoppingCarGoodsAdapter. The shop check is recomputed from its goods on every bind. Quantity and
 * check taps on goods arrive here as child clicks. They edit the bound goods in place and are
 * reported through callback.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.ui.shop.GoodsDetailActivity
import com.sysarel.ztowner.ui.shop.ShopCouponActivity
import com.sysarel.ztowner.ui.shop.ShopInfoActivity
import org.jetbrains.anko.startActivity

class ShoppingCarAdapter : BaseQuickAdapter<ShoppingCarItem, SimpleViewHolder>(R.layout.item_shopping_car) {
    /**
     * onCheck fires after any check or quantity change, and onUpdate gets a goods id and a delta
     * of 1 or -1.
     */
    interface RefreshCheckCallback {
        fun onCheck()
        fun onUpdate(id: Int, num: Int)
    }

    var callback: RefreshCheckCallback? = null

    override fun convert(helper: SimpleViewHolder?, item: ShoppingCarItem?) {
        helper?.setText(R.id.tv_dname, item?.name)
        val rv = helper?.getView<RecyclerView>(R.id.rv_goods)
        // A new inner adapter is made on each bind, so the listeners below capture this row's item
        // and adapter.
        val mAdapter = ShoppingCarGoodsAdapter()
        rv?.let {
            it.layoutManager = LinearLayoutManager(mContext)
            mAdapter.setNewData(item?.list)
            it.adapter = mAdapter
        }
        helper?.getView<View?>(R.id.tv_got_coupon)?.setOnClickListener {
            mContext.startActivity<ShopCouponActivity>("id" to item?.id?.toInt())
        }
        val ivCheck = helper?.getView<View>(R.id.iv_check)
        // The shop is checked only when every goods item is: 2 of 3 checked gives false, and an
        // empty list gives 0 == 0, so true.
        val size = item?.list?.filter { it.checked }?.size
        item?.check = size == item?.list?.size

        ivCheck?.isSelected = item?.check ?: false

        ivCheck?.setOnClickListener {
            // All goods take the opposite of the shop state, and rebinding the row then recomputes
            // the shop check from them.
            item?.list?.forEach { it.checked = !ivCheck.isSelected }
            notifyItemChanged(helper!!.adapterPosition)
            callback?.onCheck()
        }

        helper?.getView<View?>(R.id.tv_dname)?.setOnClickListener {
            mContext.startActivity<ShopInfoActivity>("id" to item?.id?.toInt())
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            mContext.startActivity<GoodsDetailActivity>(
                "id" to mAdapter.data[position].goodsId.toInt()
            )
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_add -> {
                    callback?.onUpdate(mAdapter.data[position].goodsId.toInt(), 1)
                    // number is a string, so it is parsed, raised by one and written back after
                    // the delta is reported.
                    mAdapter.data[position].number = "${mAdapter.data[position].number.toInt() + 1}"
                    mAdapter.notifyItemChanged(position)
                    callback?.onCheck()
                }

                R.id.iv_remove -> {
                    // A quantity of "1" is never lowered and sends no update.
                    if (mAdapter.data[position].number != "1") {
                        callback?.onUpdate(mAdapter.data[position].goodsId.toInt(), -1)
                        mAdapter.data[position].number = "${mAdapter.data[position].number.toInt() - 1}"
                        mAdapter.notifyItemChanged(position)
                        callback?.onCheck()
                    }
                }

                R.id.iv_check -> {
                    mAdapter.data[position].checked = !mAdapter.data[position].checked
                    // Rebinds the outer row so the shop check follows the toggled goods.
                    notifyItemChanged(helper!!.adapterPosition)
                    callback?.onCheck()
                }

            }
        }
    }
}
