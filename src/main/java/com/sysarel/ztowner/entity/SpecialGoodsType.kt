package com.sysarel.ztowner.entity

/**
 * One goods classification with its goods, grouped on the client.
 */
data class SpecialGoodsType(val name: String, val list: List<GoodsBean>)
