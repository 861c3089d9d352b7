package com.sysarel.ztowner.entity

/*
description 描述, detailH5  详情的 H5链接, goodsName 商品名字,
price 现价, oldPrice 老的价格,
goodsImg 商品图片
 */
data class GoodsDetailBean(
        val description: String = "",
        val detailH5: String = "",
        val goodsName: String = "",
        val priceType: String = "",
        val integral: String = "",
        val id: Int = 0,

        val imageList: String = "",
        val goodsImg: String = "", //商品图片
        val oldPrice: String = "",
        val isGroup: String = "",
        val price: String = "",
        val shopId: Int = 0,
        val evaluateNumber: Int = 0,
        val shopName: String = "",
        val freightMoney: String = "",
        val shoppingCartNum: Int = 0,
        val specValue: String = ""

)
