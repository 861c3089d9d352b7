/*
 * Runs the shop screens' address, order and payment requests against the owner server and
 * publishes each outcome as an HttpResult in a LiveData that the screens observe. Most methods
 * follow one pattern: a SimpleSubscriber whose callback writes the result into one field, handed
 * with the server call to the base class's request. Alipay payment instead builds its own Rx
 * chain, because the server's order string must be passed to the Alipay SDK before anything is
 * published. Several actions share one LiveData, so an observer sees the latest of them without
 * knowing which one produced it.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.AddressBean
import com.sysarel.ztowner.entity.CityBean
import com.sysarel.ztowner.entity.OrderBean
import com.sysarel.ztowner.entity.OrderDetail
import com.sysarel.ztowner.entity.OrderProgress
import com.sysarel.ztowner.entity.ServiceBean
import com.sysarel.ztowner.entity.ShopPayEntity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Results are written with LiveData.value, which must happen on the main thread, so every callback
 * here has to be delivered there.
 */
class ShopOrderViewModel : ZTViewModel() {

    /**
     * Each field is created lazily on first access and then keeps the latest result of its request
     * type, so a screen that starts observing late still receives the last value.
     */
    val provinceModel: MutableLiveData<HttpResult<ArrayList<CityBean>>> by lazy {
        MutableLiveData<HttpResult<ArrayList<CityBean>>>()
    }
    /**
     * Filled by getAddress with a non-zero parent id, and replaced on every such call, so it
     * always holds the cities of the last province asked for.
     */
    val cityModel: MutableLiveData<HttpResult<ArrayList<CityBean>>> by lazy {
        MutableLiveData<HttpResult<java.util.ArrayList<CityBean>>>()
    }

    val addressModel: MutableLiveData<HttpResult<ArrayList<AddressBean>>> by lazy {
        MutableLiveData<HttpResult<java.util.ArrayList<AddressBean>>>()
    }

    /**
     * Shared by insertUserAddress and editUserAddress, so observers handle creating and editing an
     * address the same way.
     */
    val addModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val defaultModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val delModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }

    val paymentByWxModel: MutableLiveData<HttpResult<ShopPayEntity>> by lazy {
        MutableLiveData<HttpResult<ShopPayEntity>>()
    }
    val paymentByZfbModel: MutableLiveData<HttpResult<Map<String, String>>> by lazy {
        MutableLiveData<HttpResult<Map<String, String>>>()
    }

    val orderModel: MutableLiveData<HttpResult<List<OrderBean>>> by lazy {
        MutableLiveData<HttpResult<List<OrderBean>>>()
    }

    val orderInfoModel: MutableLiveData<HttpResult<OrderDetail>> by lazy {
        MutableLiveData<HttpResult<OrderDetail>>()
    }

    val cancelModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }

    val progressModel: MutableLiveData<HttpResult<ArrayList<OrderProgress>>> by lazy {
        MutableLiveData<HttpResult<java.util.ArrayList<OrderProgress>>>()
    }
    /**
     * Shared by cancelOrderAfterSale and confirmReceipt; either one changes the order's state, and
     * an observer would typically reload the order.
     */
    val stateChangeModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val delOrderModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val evaluateModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }

    val afterModel: MutableLiveData<HttpResult<Any>> by lazy {
        MutableLiveData<HttpResult<Any>>()
    }
    val serviceModel: MutableLiveData<HttpResult<ServiceBean>> by lazy {
        MutableLiveData<HttpResult<ServiceBean>>()
    }


    /**
     * The same server endpoint serves both levels, and the id is the parent: 0 returns the
     * provinces, a province id such as 11 returns that province's cities.
     */
    fun getAddress(id: Int = 0) {
        val simpleSubscriber = SimpleSubscriber<ArrayList<CityBean>>().apply {
            callback {
                // id 为 0 时结果为省份列表，否则为城市列表
                if (id == 0) {
                    provinceModel.value = it
                } else {
                    cityModel.value = it
                }
            }
        }
        request(OwnerApp.instance.ownerServer.queryByParentId(id), simpleSubscriber)
    }


    /**
     * With the defaults, one call asks for page 1 with up to 2000 entries, which loads the whole
     * list at once instead of paging through it.
     */
    fun queryUserAddress(
        page: Int = 1,
        size: Int = 2000
    ) {
        val simpleSubscriber = SimpleSubscriber<ArrayList<AddressBean>>().apply {
            callback {
                addressModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.queryUserAddress(page, size),
            simpleSubscriber
        )
    }

    fun insertUserAddress(address: String, name: String, phone: String) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                addModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.insertUserAddress(address, name, phone),
            simpleSubscriber
        )
    }

    fun editUserAddress(id: Int, address: String, name: String, phone: String) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                addModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.editUserAddress(id, address, name, phone),
            simpleSubscriber
        )
    }

    fun setDefault(id: Int) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                defaultModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.setDefault(id),
            simpleSubscriber
        )
    }

    fun delUserAddress(id: Int) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                delModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.delUserAddress(id),
            simpleSubscriber
        )
    }

    /**
     * The server creates the order first; the callback then fills a PayReq from the returned
     * fields and hands it to the WeChat client.
     */
    fun paymentByWx(activity: Activity, ids: String, payType: Int, addressId: Int? = null) {
        val simpleSubscriber = SimpleSubscriber<ShopPayEntity>().apply {
            callback {
                // If the server returns no data, no payment is launched, but the result is still
                // published below so the screen can show the error.
                if (it.data != null) {
                    val api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
                    val req = PayReq()
                    req.appId = it.data?.appid //微信appid
                    req.partnerId = it.data?.partnerid      //商户号
                    req.prepayId = it.data?.prepayid       //预支付交易会话ID
                    req.packageValue = it.data?.packageX      //扩展字段
                    req.nonceStr = it.data?.noncestr
                    req.timeStamp = it.data?.timestamp
                    req.sign = it.data?.sign

                    // This only starts the WeChat client; the payment outcome is not reported back
                    // through this method.
                    api.sendReq(req)
                }
                // Holds the server's order response, not the payment outcome.
                paymentByWxModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.payOrder(ids, payType, addressId),
            simpleSubscriber
        )
    }

    /**
     * Unlike the other methods, this skips request and builds its own chain, because the Alipay
     * SDK must run between the server call and publishing the result.
     */
    fun paymentByZfb(activity: Activity, ids: String, payType: Int, addressId: Int? = null) {
        val obs = OwnerApp.instance.ownerServer.payOrder(ids, payType, addressId)
        obs.flatMap {
            // Only a 200 status goes on to Alipay; any other status becomes an error carrying the
            // server's message, which onError then publishes.
            if (it.status == 200) {
                Observable.create<Map<String, String>> { emitter ->
                    val aliPay = PayTask(activity)
                    // payV2 blocks until the user finishes or leaves the Alipay flow, so it must
                    // not run on the main thread; the chain below subscribes on the io scheduler.
                    // The returned map holds Alipay's own result fields.
                    val result = aliPay.payV2(it.data?.orderString, true)
                    emitter.onNext(result)
                }

            } else {
                Observable.error(Throwable(it.msg))

            }
        }.doOnSubscribe {
            // Registers the subscription in the base class's disposables collection, so it can be
            // disposed along with the view model's other work.
            disposables.add(it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<Map<String, String>> {
                // Left empty because doOnSubscribe has already stored the Disposable.
                public override fun onSubscribe(d: Disposable) {
                }

                public override fun onNext(it: Map<String, String>) {
                    // Wraps the Alipay map with status 200 and an empty message so observers can
                    // read it like a server response; whether the payment succeeded must be read
                    // from the map.
                    paymentByZfbModel.value = HttpResult(200, "", it)
                }

                public override fun onError(e: Throwable) {
                    // Covers both a non-200 server status and any exception thrown by the server
                    // call or by payV2, all reported as status -1 with no data.
                    paymentByZfbModel.value = HttpResult(-1, e.localizedMessage, null)
                }

                public override fun onComplete() {
                }
            })
    }


    /**
     * The state argument is passed through unchanged, including null; the page size is fixed by
     * Constants.PAGE_SIZE.
     */
    fun queryOrderList(page: Int, state: Int?) {
        val simpleSubscriber = SimpleSubscriber<List<OrderBean>>().apply {
            callback {
                orderModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.queryOrderList(page, state, Constants.PAGE_SIZE),
            simpleSubscriber
        )
    }


    /**
     * The type argument is passed to the server together with the order number, and the same
     * pairing recurs in the cancel, delete, evaluate and after-sale calls below.
     */
    fun queryOrderInfo(orderNo: String, type: Int) {
        val simpleSubscriber = SimpleSubscriber<OrderDetail>().apply {
            callback {
                orderInfoModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.queryOrderInfo(orderNo, type),
            simpleSubscriber
        )
    }

    fun cancelOrderRefund(orderNo: String, type: Int) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                cancelModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.cancelOrderRefund(orderNo, type),
            simpleSubscriber
        )
    }

    /**
     * Fills progressModel with the order's progress entries.
     */
    fun queryOrderDynamic(orderNo: String) {
        val simpleSubscriber = SimpleSubscriber<ArrayList<OrderProgress>>().apply {
            callback {
                progressModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.queryOrderDynamic(orderNo),
            simpleSubscriber
        )
    }

    /**
     * Writes to stateChangeModel, the same field confirmReceipt uses.
     */
    fun cancelOrderAfterSale(orderNo: String) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                stateChangeModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.cancelOrderAfterSale(orderNo),
            simpleSubscriber
        )
    }

    fun confirmReceipt(orderNo: String) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                stateChangeModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.confirmReceipt(orderNo),
            simpleSubscriber
        )
    }

    fun delOrder(orderNo: String, type: Int) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                delOrderModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.delOrder(orderNo, type),
            simpleSubscriber
        )
    }

    /**
     * Content and images may be null, so a rating can be submitted with only the score.
     */
    fun orderEvaluation(
        orderNo: String,
        type: Int,
        score: Int,
        content: String?,
        imgs: String?
    ) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                evaluateModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer
                .orderEvaluation(orderNo, type, score, content, imgs),
            simpleSubscriber
        )
    }

    /**
     * Unlike orderEvaluation, the after-sale request requires both content and images to be
     * non-null.
     */
    fun orderAfterSale(
        orderNo: String,
        type: Int,
        content: String,
        imgs: String
    ) {
        val simpleSubscriber = SimpleSubscriber<Any>().apply {
            callback {
                afterModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.orderAfterSale(orderNo, type, content, imgs),
            simpleSubscriber
        )
    }

    /**
     * Publishes the ServiceBean returned for the given shop id into serviceModel.
     */
    fun queryPhone(shopId: Int) {
        val simpleSubscriber = SimpleSubscriber<ServiceBean>().apply {
            callback {
                serviceModel.value = it
            }
        }
        request(
            OwnerApp.instance.ownerServer.queryPhone(shopId),
            simpleSubscriber
        )
    }
}
