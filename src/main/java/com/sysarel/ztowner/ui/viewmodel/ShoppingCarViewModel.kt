/*
 * Runs the shopping cart's server calls and publishes each reply through LiveData for the screen
 * to observe. Every method builds an Observable from OwnerApp.instance.ownerServer and a
 * SimpleSubscriber whose callback writes the HttpResult into one MutableLiveData, then passes both
 * to the inherited request. Each LiveData is created lazily on first access, so an observer can
 * attach before any call is made. Repeated calls to one method write to the same field, so
 * observers keep only the latest reply.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CarPriceBean
import com.sysarel.ztowner.entity.GoodsBean
import io.reactivex.Observable

class ShoppingCarViewModel : BaseViewModel() {
    /**
     * Filled only by queryShoppingCar when state is 1.
     */
    val enableGoodsModel: MutableLiveData<HttpResult<ArrayList<GoodsBean>>> by lazy {
        MutableLiveData<HttpResult<ArrayList<GoodsBean>>>()
    }
    /**
     * Filled by queryShoppingCar for every state other than 1, for example both 0 and 2.
     */
    val disableGoodsModel: MutableLiveData<HttpResult<ArrayList<GoodsBean>>> by lazy {
        MutableLiveData<HttpResult<ArrayList<GoodsBean>>>()
    }
    val clearModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val carPriceModel: MutableLiveData<HttpResult<CarPriceBean>> by lazy {
        MutableLiveData<HttpResult<CarPriceBean>>()
    }
    val submitModel: MutableLiveData<HttpResult<ArrayList<String>>> by lazy {
        MutableLiveData<HttpResult<ArrayList<String>>>()
    }
    val updateNumModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val delModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val scoreEnableModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }

    fun queryShoppingCar(state: Int) {
        val observable: Observable<HttpResult<ArrayList<GoodsBean>>> =
            OwnerApp.instance.ownerServer.queryShoppingCar(state)
        val subscriber = SimpleSubscriber<ArrayList<GoodsBean>>().apply {
            // The callback is attached inside apply, so the subscriber is fully set up before
            // request receives it.
            callback {
                // state 1 holds the goods that can still be bought
                if (state == 1) {
                    // setValue replaces the previous list; observers get the whole new HttpResult,
                    // not a merged one.
                    enableGoodsModel.setValue(it)
                } else {
                    disableGoodsModel.setValue(it)
                }
            }
        }
        request(observable, subscriber)
    }

    fun emptyFailureShoppingCar() {
        val observable: Observable<HttpResult<Any>> =
            OwnerApp.instance.ownerServer.emptyFailureShoppingCar()
        val subscriber = SimpleSubscriber<Any>().apply {
            callback {
                clearModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * couponId defaults to null and is passed to the server unchanged, so the price can be asked
     * for without a coupon.
     */
    fun queryShoppingCarPrice(json: String, couponId: Int? = null) {
        val observable: Observable<HttpResult<CarPriceBean>> =
            OwnerApp.instance.ownerServer.queryShoppingCarPrice(json, couponId)
        val subscriber = SimpleSubscriber<CarPriceBean>().apply {
            callback {
                carPriceModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * Takes the same json and couponId as queryShoppingCarPrice; the reply is a list of strings
     * published to submitModel.
     */
    fun submitOrder(json: String, couponId: Int? = null) {
        val observable: Observable<HttpResult<ArrayList<String>>> =
            OwnerApp.instance.ownerServer.submitOrder(json, couponId)
        val subscriber = SimpleSubscriber<ArrayList<String>>().apply {
            callback {
                submitModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    fun updateGoodsNum(id: Int, num: Int) {
        val observable: Observable<HttpResult<Any>> =
            OwnerApp.instance.ownerServer.updateGoodsNum(id, num)
        val subscriber = SimpleSubscriber<Any>().apply {
            callback {
                updateNumModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * ids is one string sent as is; how several ids are joined is left to the caller.
     */
    fun delShoppingCar(ids: String) {
        val observable: Observable<HttpResult<Any>> =
            OwnerApp.instance.ownerServer.delShoppingCar(ids)
        val subscriber = SimpleSubscriber<Any>().apply {
            callback {
                delModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }

    /**
     * The reply is published to scoreEnableModel, the only field this method writes.
     */
    fun integralContrast(ids: String) {
        val observable: Observable<HttpResult<Any>> =
            OwnerApp.instance.ownerServer.integralContrast(ids)
        val subscriber = SimpleSubscriber<Any>().apply {
            callback {
                scoreEnableModel.setValue(it)
            }
        }
        request(observable, subscriber)
    }
}
