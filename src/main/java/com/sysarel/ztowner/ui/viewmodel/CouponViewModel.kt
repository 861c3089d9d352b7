/*
 * Loads shop categories, paged merchant coupons and coupon details, and buys coupons via the
 * WeChat or Alipay SDK. Each method sends one server call and posts the response, wrapped in
 * HttpResult, into its own LiveData field for the UI to observe. The WeChat flow posts the server
 * response after handing the payment to the WeChat app. The Alipay flow chains the order call into
 * the Alipay SDK call and posts the SDK result.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CategoryBean
import com.sysarel.ztowner.entity.CouponDetail
import com.sysarel.ztowner.entity.ShopCouponBean
import com.sysarel.ztowner.entity.ShopPayEntity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CouponViewModel : BaseViewModel() {

    /**
     * Posts the category list to filterListModel.
     */
    fun queryShopClass() {
        request(
            OwnerApp.instance.ownerServer.queryShopClass(),
            SimpleSubscriber<ArrayList<CategoryBean>>().apply { callback { filterListModel.value = it } })
    }

    /**
     * Page size always comes from Constants.PAGE_SIZE; the nullable name and classifyId are passed
     * to the server call unchanged.
     */
    fun queryMerchantCoupon(
        lonLat: String,
        page: Int,
        sort: Int,
        name: String?,
        classifyId: Int?
    ) {
        request(
            OwnerApp.instance.ownerServer.queryMerchantCoupon(
                lonLat,
                page,
                Constants.PAGE_SIZE,
                sort,
                name,
                classifyId
            ),
            SimpleSubscriber<ArrayList<ShopCouponBean>>().apply { callback { couponListModel.value = it } })
    }

    fun queryMerchantCouponInfo(id: Int) {
        request(
            OwnerApp.instance.ownerServer.queryMerchantCouponInfo(id),
            SimpleSubscriber<CouponDetail>().apply { callback { couponModel.value = it } })
    }

    /**
     * Creates a coupon order on the server and, on success, starts the WeChat payment with the
     * returned signing fields.
     */
    fun paymentByWx(activity: Activity, id: Int, payType: Int, shopId: Int) {
        val observable = OwnerApp.instance.ownerServer.buyMerchantCoupon(id, payType, shopId)
        request(
            observable,
            SimpleSubscriber<ShopPayEntity>().apply { callback { it ->
                it.data?.run {
                    val api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
                    // Each PayReq field is copied one to one from the server's ShopPayEntity.
                    val request = PayReq().also {
                        it.appId = this.appid
                        it.partnerId = this.partnerid
                        it.prepayId = this.prepayid
                        it.packageValue = this.packageX
                        it.nonceStr = this.noncestr
                        it.timeStamp = this.timestamp
                        it.sign = this.sign
                    }
                    api.sendReq(request)
                }
                // Observers get the order response, not the payment outcome.
                paymentByWxModel.value = it
            } })
    }

    fun paymentByZfb(activity: Activity, id: Int, payType: Int, shopId: Int) {
        // Creates the order, then runs the Alipay payment on an io thread
        val observable = OwnerApp.instance.ownerServer.buyMerchantCoupon(id, payType, shopId)
            .flatMap { t: HttpResult<ShopPayEntity> ->
                if (t.status == 200) {
                    // payV2 blocks until the Alipay flow ends, which is why this runs under
                    // subscribeOn(Schedulers.io()).
                    Observable.create(ObservableOnSubscribe<Map<String, String>> { emitter ->
                        val result = PayTask(activity).payV2(t.data?.orderString, true)
                        emitter.onNext(result)
                    })
                } else {
                    // A non-200 order status becomes an error, so onError below posts it with the
                    // server message.
                    Observable.error<Map<String, String>>(Throwable(t.msg))
                }
            }.doOnSubscribe { disposables.add(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
        // Results are delivered on the main thread, so LiveData.value can be set directly.
        observable.subscribe(object : Observer<Map<String, String>> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Map<String, String>) {
                // The Alipay result map is wrapped with status 200 and an empty message.
                paymentByZfbModel.value = HttpResult(200, "", t)
            }

            override fun onError(e: Throwable) {
                // Any failure, whether from the order call or Alipay, is posted as status -1 with
                // null data.
                paymentByZfbModel.value = HttpResult(-1, e.localizedMessage, null)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Each field is created on first access and receives results from the one method that sets it.
     */
    val filterListModel by lazy { MutableLiveData<HttpResult<ArrayList<CategoryBean>>>() }
    val couponListModel by lazy { MutableLiveData<HttpResult<ArrayList<ShopCouponBean>>>() }
    val couponModel by lazy { MutableLiveData<HttpResult<CouponDetail>>() }
    val paymentByWxModel by lazy { MutableLiveData<HttpResult<ShopPayEntity>>() }
    val paymentByZfbModel by lazy { MutableLiveData<HttpResult<Map<String, String>>>() }
}
