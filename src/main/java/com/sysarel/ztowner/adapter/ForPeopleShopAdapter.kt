/*
 * Binds each ShopBean to a row of item_for_people_shop, filling in the image, name, address,
 * distance and phone. It also wires two taps: the phone text opens the dialer, and the address
 * text opens a GuideDialog built from the shop's coordinates. Both listeners are set again on
 * every bind and capture that bind's item.
 */
package com.sysarel.ztowner.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.GuideDialog
import com.sysarel.ztowner.entity.ShopBean
import com.sysarel.ztowner.ui.shop.ForPeopleActivity

class ForPeopleShopAdapter : BaseQuickAdapter<ShopBean, SimpleViewHolder>(R.layout.item_for_people_shop) {
    override fun convert(helper: SimpleViewHolder?, item: ShopBean?) {
        GlideHelper.loadRoundImage(item?.shopImage, 6f, helper?.getView(R.id.iv_img)!!,
                R.mipmap.default_img)
        helper.setText(R.id.tv_name, item?.name)
                .setText(R.id.tv_address, item?.address)
                .setText(R.id.tv_distance, String.format("%dm", item?.distance ?: 0))
                .setText(R.id.tv_phone, item?.phone)
        helper.getView<View>(R.id.tv_phone)?.setOnClickListener {
            //用intent启动拨打电话
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item?.phone?.replace("-", "")))
            mContext.startActivity(intent)
        }
        helper.getView<View>(R.id.tv_address)?.setOnClickListener {
            //导航
            if (item?.lonLat.isNullOrEmpty()) {
                Toast.makeText(mContext, "未获取到商家位置信息", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val lonlat = item?.lonLat!!.split(",")
            // The comma-separated lonLat is split, and its second part is passed first. For
            // example, "120.1,30.2" gives 30.2 and then 120.1.
            val dialog = GuideDialog.newInstance(lonlat[1].toDouble(), lonlat[0].toDouble(), item.address)
            // The cast requires the list to be hosted in ForPeopleActivity, whose fragment manager
            // shows the dialog.
            dialog.showDialog((mContext as ForPeopleActivity).supportFragmentManager)
        }
    }
}
