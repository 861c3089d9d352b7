/*
 * Loads a shop's details, its goods categories and the goods in a category, lists shop and user
 * coupons, adds goods to the cart and claims coupons for the shop screen. Every method builds an
 * observable from OwnerApp.instance.ownerServer, passes it with a SimpleSubscriber to the
 * inherited request, and writes the HttpResult into a lazily created LiveData that the screen
 * observes. Six LiveData serve seven methods: both coupon queries share couponModel. Apart from
 * that, the calls don't depend on one another's order.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.CouponBean
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.ShopBean
import java.util.ArrayList

class ShopInfoViewModel : BaseViewModel() {

    /**
     * Results are assigned with value, not postValue, so LiveData requires each subscriber
     * callback in this class to run on the main thread.
     */
    val shopModel: MutableLiveData<HttpResult<ShopBean?>> by lazy { MutableLiveData<HttpResult<ShopBean?>>() }

    /**
     * 查询商铺信息
     */
    fun queryShopInfo(lonLat: String, id : Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryShopInfo(lonLat, id)

        request(observable, SimpleSubscriber<ShopBean>().apply {
            callback {
                shopModel.value = it
            }
        })
    }


    val categoryModel: MutableLiveData<HttpResult<ArrayList<CommonNameBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<CommonNameBean>>>() }

    /**
     * 查询商铺商品分类
     */
    fun queryShopGoodsClassify(id: Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryShopGoodsClassify(id)

        request(observable, SimpleSubscriber<ArrayList<CommonNameBean>>().apply {
            callback {
                categoryModel.value = it
            }
        })
    }

    /**
     * The stored result doesn't record which typeId it was fetched for, so observers see whichever
     * category response arrives last.
     */
    val goodsModel: MutableLiveData<HttpResult<ArrayList<GoodsBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<GoodsBean>>>() }

    /**
     * 查询分类商品
     */
    fun queryGoodsByClassify(id: Int, typeId: Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryGoodsByClassify(id, typeId)

        request(observable, SimpleSubscriber<ArrayList<GoodsBean>>().apply {
            callback {
                goodsModel.value = it
            }
        })
    }


    /**
     * Both queryShopCoupon and queryUserCoupon write here. The response that arrives last
     * overwrites the other, and the value alone doesn't show which list it is.
     */
    val couponModel: MutableLiveData<HttpResult<ArrayList<CouponBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<CouponBean>>>() }

    /**
     * 店铺优惠券列表
     */
    fun queryShopCoupon(id: Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryShopCoupon(id)

        request(observable, SimpleSubscriber<ArrayList<CouponBean>>().apply {
            callback {
                couponModel.value = it
            }
        })
    }


    /**
     * 用户优惠券列表
     */
    fun queryUserCoupon(id: Int, json: String) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryUserCoupon(id, json)

        request(observable, SimpleSubscriber<ArrayList<CouponBean>>().apply {
            callback {
                // This writes to the shared couponModel rather than a separate LiveData, so a
                // shop-coupon response that arrives later replaces it.
                couponModel.value = it
            }
        })
    }

    /**
     * A LiveData keeps only its latest value, so an observer that was inactive while two
     * add-to-cart requests finished sees only the second result.
     */
    val joinModel: MutableLiveData<HttpResult<Any?>> by lazy { MutableLiveData<HttpResult<Any?>>() }

    /**
     * 加入购物车
     */
    fun joinShoppingCar(id: Int, count: Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .joinShoppingCar(id, count)

        request(observable, SimpleSubscriber<Any>().apply {
            callback {
                joinModel.value = it
            }
        })
    }


    val gotModel: MutableLiveData<HttpResult<Any?>> by lazy { MutableLiveData<HttpResult<Any?>>() }

    /**
     * 领取优惠券
     */
    fun receiveCoupon(id: Int, couponId: Int) {
        val observable = OwnerApp.instance
            .ownerServer
            .receiveCoupon(id, couponId)

        request(observable, SimpleSubscriber<Any>().apply {
            callback {
                // As with joinModel, each claim overwrites the previous result, and the value
                // carries no couponId to match it to the request.
                gotModel.value = it
            }
        })
    }

}
