/*
 * Shows one section per special goods type: its name over a nested two-column grid of that type's
 * goods, drawn by SpecialGoodsAdapter.
 */
package com.sysarel.ztowner.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.SpecialGoodsType
import com.sysarel.ztowner.ui.shop.GoodsDetailActivity
import org.jetbrains.anko.startActivity

class SpecialTypeAdapter : BaseQuickAdapter<SpecialGoodsType, SimpleViewHolder>(R.layout.item_special_type) {
    override fun convert(helper: SimpleViewHolder?, item: SpecialGoodsType?) {
       helper?.setText(R.id.tv_dname,item?.name)
        val rvGoods = helper?.getView<RecyclerView>(R.id.rv_goods)
        // A new grid adapter is made per bind, so the click handler below reads the list of the
        // item bound then.
        val subAdapter = SpecialGoodsAdapter()
        subAdapter.setNewData(item?.list)
        rvGoods?.apply {
            layoutManager = GridLayoutManager(mContext,2)
            adapter = subAdapter
        }

        // Opens goods detail with the tapped goods' id under the "id" extra.
        subAdapter.setOnItemClickListener { _, _, position -> mContext.startActivity<GoodsDetailActivity>("id" to item!!.list[position].id) }
    }
}
