/*
 * Shows each address as name and phone on one line with the address below. A default tag appears
 * when isDefault equals 1, and tv_info is selected when the row's id matches checkId. Edit and
 * delete taps go to the child-click listener.
 */
package com.sysarel.ztowner.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.AddressBean

class ChooseAddressAdapter : BaseQuickAdapter<AddressBean, SimpleViewHolder>(R.layout.item_address) {

    override fun convert(helper: SimpleViewHolder?, item: AddressBean) {
        helper?.setText(R.id.tv_info, String.format("%s    %s\n%s",  item.recipientName, item.recipientPhone,item.address))

        if (item.isDefault == 1) {
            helper?.getView<View>(R.id.tv_default)?.visibility = View.VISIBLE
        } else {
            helper?.getView<View>(R.id.tv_default)?.visibility = View.GONE
        }

        helper?.getView<View>(R.id.tv_info)?.isSelected = item.id== checkId

        helper?.addOnClickListener(R.id.tv_edt)
                ?.addOnClickListener(R.id.tv_del)
    }

    /**
     * Changing checkId alone does not rebind rows.
     */
    var checkId: Int = 0

}
