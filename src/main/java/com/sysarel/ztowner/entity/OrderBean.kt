package com.sysarel.ztowner.entity

import com.sysarel.ztowner.R

/**
 * One order of the list; the labels follow state the way the order detail screen shows it:
 * 0 unpaid, 1/2 going, 3 delivered, 4 to evaluate, 5 done, 6 after-sale.
 */
data class OrderBean(
    val orderNo: String = "",
    val type: Int = 0,
    val state: Int = 0,
    val insertTime: String = "",
    val number: Int = 0,
    val price: String = "",
    val imgs: String = ""
) {
    /**
     * Any state outside 0 to 6 gives "" for all three labels.
     */
    val stateStr get(): String = when (state) {
        0 -> "待支付"
        1, 2 -> "进行中"
        3 -> "已送达"
        4 -> "待评价"
        5 -> "已完成"
        6 -> "售后"
        else -> ""
    }
    /**
     * States 3 and 4 have no grey action.
     */
    val greyStr get(): String = when (state) {
        0, 1, 2 -> "取消订单"
        5 -> "删除订单"
        6 -> "取消申请"
        else -> ""
    }
    /**
     * States 1, 2 and 6 have no orange action.
     */
    val orangeStr get(): String = when (state) {
        0 -> "去支付"
        3 -> "确认收货"
        4 -> "去评价"
        5 -> "申请售后"
        else -> ""
    }
    /**
     * This is a colour resource id, not a colour value.
     */
    val stateColor get(): Int = if (state == 3 || state == 5) R.color.colorBlack80 else R.color.colorAccent
}
