/*
 * Lists the people linked to a house, showing each entry's owner avatar, name and phone, a role,
 * and a review status label.
 */
package com.sysarel.ztowner.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.OwnerCheckEntity

class HouseRelativeAdapter : BaseQuickAdapter<OwnerCheckEntity, SimpleViewHolder>(
        R.layout.layout_relative_item) {
    override fun convert(helper: SimpleViewHolder?, item: OwnerCheckEntity?) {
        // A homeowner value of 0 shows as owner (业主), and any other value shows as relative (亲属).
        helper?.loadAvatar(R.id.iv_avatar,item?.owner?.avatarImg, R.mipmap.default_avatar)
                ?.setText(R.id.tv_name,item?.owner?.name)
                ?.setText(R.id.tv_phone,item?.owner?.phone)
                ?.setText(R.id.tv_role,if (item?.homeowner == 0) "业主" else "亲属")
        // A review value of 0 counts as approved in grey. Any other value, including null, shows
        // as pending in the theme colour.
        if (item?.review==0){
            helper?.setText(R.id.tv_check_status,R.string.check_suc)
                   ?.setTextColor(R.id.tv_check_status, ContextCompat.getColor(mContext,
                           R.color.colorBlack60))
        }else{
            helper?.setText(R.id.tv_check_status,R.string.checking)
                    ?.setTextColor(R.id.tv_check_status, ContextCompat.getColor(mContext,
                   R.color.colorTheme))
        }
    }

}
