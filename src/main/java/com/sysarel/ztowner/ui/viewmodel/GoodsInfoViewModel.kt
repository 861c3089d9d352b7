/*
 * Loads the data a goods detail screen needs from the owner server and publishes each response
 * through its own LiveData field. Every query method has the same shape: it gets an observable
 * from OwnerApp.instance.ownerServer, builds a SimpleSubscriber whose callback writes the
 * HttpResult into the matching field, and passes both to the inherited request. Screens observe
 * the fields and call the queries. The methods share no state beyond those fields, so they can be
 * called in any order, and a later response of the same kind replaces the earlier value.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.AddressBean
import com.sysarel.ztowner.entity.CarPriceBean
import com.sysarel.ztowner.entity.CouponBean
import com.sysarel.ztowner.entity.EvaluationBean
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.GoodsDetailBean
import com.sysarel.ztowner.entity.ServiceBean

class GoodsInfoViewModel : BaseViewModel() {

    // 通过 by lazy 初始化对象
    val goodsModel: MutableLiveData<HttpResult<GoodsDetailBean>> by lazy { MutableLiveData<HttpResult<GoodsDetailBean>>() }
    /**
     * Each field holds only the latest result of one query below; lazy creation means a LiveData
     * exists only once an observer or its query's callback first reads it.
     */
    val couponModel: MutableLiveData<HttpResult<ArrayList<CouponBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<CouponBean>>>() }
    val addressModel: MutableLiveData<HttpResult<ArrayList<AddressBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<AddressBean>>>() }
    val groupModel: MutableLiveData<HttpResult<ArrayList<GoodsBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<GoodsBean>>>() }
    val evaluationModel: MutableLiveData<HttpResult<ArrayList<EvaluationBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<EvaluationBean>>>() }
    val serviceModel: MutableLiveData<HttpResult<ServiceBean>> by lazy { MutableLiveData<HttpResult<ServiceBean>>() }
    val priceModel: MutableLiveData<HttpResult<CarPriceBean>> by lazy { MutableLiveData<HttpResult<CarPriceBean>>() }

    fun queryGoodsInfo(id: Int) {
        val observable = OwnerApp.instance.ownerServer.queryGoodsInfo(id)
        val subscriber: SimpleSubscriber<GoodsDetailBean> = SimpleSubscriber<GoodsDetailBean>().apply {
            callback {
                // setValue only works on the main thread, so request has to deliver this callback
                // there.
                goodsModel.setValue(it)
            }
        }
        // The callback is attached before request runs, so no response can arrive without its
        // target field being set.
        request(observable, subscriber)
    }

    fun queryShopCoupon(id: Int) {
        val observable = OwnerApp.instance.ownerServer.queryShopCoupon(id)
        val subscriber: SimpleSubscriber<ArrayList<CouponBean>> = SimpleSubscriber<ArrayList<CouponBean>>().apply {
            callback {
                couponModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * With the defaults, one call asks for page 1 with up to 2000 addresses, so the screen gets
     * the whole list in one response unless the user has more than that.
     */
    fun queryUserAddress(page: Int = 1, size: Int = 2000) {
        val observable = OwnerApp.instance.ownerServer.queryUserAddress(page, size)
        val subscriber: SimpleSubscriber<ArrayList<AddressBean>> = SimpleSubscriber<ArrayList<AddressBean>>().apply {
            callback {
                addressModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    fun queryGroupGoods(goodsId: Int) {
        val observable = OwnerApp.instance.ownerServer.queryGroupGoods(goodsId)
        val subscriber: SimpleSubscriber<ArrayList<GoodsBean>> = SimpleSubscriber<ArrayList<GoodsBean>>().apply {
            callback {
                groupModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * The page size is fixed by Constants.PAGE_SIZE. Each page replaces evaluationModel's value,
     * so the observer has to append pages itself.
     */
    fun queryComment(goodsId: Int, shopId: Int, page: Int) {
        val observable = OwnerApp.instance.ownerServer.queryComment(goodsId, shopId, page, Constants.PAGE_SIZE)
        val subscriber: SimpleSubscriber<ArrayList<EvaluationBean>> = SimpleSubscriber<ArrayList<EvaluationBean>>().apply {
            callback {
                evaluationModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    fun queryPhone(shopId: Int) {
        val observable = OwnerApp.instance.ownerServer.queryPhone(shopId)
        val subscriber: SimpleSubscriber<ServiceBean> = SimpleSubscriber<ServiceBean>().apply {
            callback {
                serviceModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * The json string goes to the server unchanged, and the second argument is always null here.
     */
    fun queryShoppingCarPrice(json: String) {
        val observable = OwnerApp.instance.ownerServer.queryShoppingCarPrice(json, null)
        val subscriber: SimpleSubscriber<CarPriceBean> = SimpleSubscriber<CarPriceBean>().apply {
            callback {
                priceModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }
}
