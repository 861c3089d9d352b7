/*
 * Loads a house's paged bill list and its bills for a single month, and starts WeChat or Alipay
 * payment for chosen months. Each request posts its HttpResult into its own LiveData field, which
 * the UI observes. List queries and the WeChat order go through the base class's request with a
 * SimpleSubscriber. The Alipay flow builds its own Rx chain, because the Alipay SDK call must run
 * after the order request and off the main thread.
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
import com.sysarel.ztowner.entity.BillEntity
import com.sysarel.ztowner.entity.BillResponse
import com.sysarel.ztowner.entity.WxPayEntity
import com.sysarel.ztowner.entity.ZfbPayEntity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BillViewModel : BaseViewModel() {

    /**
     * Each field is created on first access and holds only the latest result, so observers read
     * status and data from whatever request finished last.
     */
    val billsModel by lazy { MutableLiveData<HttpResult<List<BillResponse>>>() }
    val monthBillsModel by lazy { MutableLiveData<HttpResult<List<BillEntity>>>() }
    val paymentByWxModel by lazy { MutableLiveData<HttpResult<WxPayEntity>>() }
    val paymentByZfbModel by lazy { MutableLiveData<HttpResult<Map<String, String>>>() }

    //账单列表
    fun queryBills(houseId: String, type: Int, page: Int, size: Int = Constants.PAGE_SIZE) {
        // The page and size go to the server unchanged; size falls back to Constants.PAGE_SIZE
        // when the caller leaves it out.
        val ob = OwnerApp.instance.ownerServer.queryBills(houseId, type, page, size)
        val subscriber = SimpleSubscriber<List<BillResponse>>().apply {
            callback {
                billsModel.value = it
            }
        }
        request(ob, subscriber)
    }

    //月度账单
    fun queryBillByMonth(houseId: String, month: String) {
        // The month string is passed through as given, so its format must match what the server
        // expects.
        val ob = OwnerApp.instance.ownerServer.queryBillByMonth(houseId, month)
        val subscriber = SimpleSubscriber<List<BillEntity>>().apply {
            callback {
                monthBillsModel.value = it
            }
        }
        request(ob, subscriber)
    }

    //微信支付
    fun paymentByWx(
        activity: Activity,
        amount: String,
        houseId: String,
        months: String
    ) {
        val ob =
            OwnerApp.instance.ownerServer.paymentByWx(amount, houseId, months)
        val subscriber = SimpleSubscriber<WxPayEntity>().apply {
            callback {
                // WeChat's payment screen opens only when the server returned order data, but the
                // model below is updated either way, so the UI also sees failed order requests.
                if (it.data != null) {
                    val wxapi: IWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
                    val req = PayReq()
                    // The signed order fields are copied one-to-one into the PayReq; packageX
                    // feeds packageValue.
                    req.appId = it.data?.appid
                    req.partnerId = it.data?.partnerid
                    req.prepayId = it.data?.prepayid
                    req.packageValue = it.data?.packageX
                    req.nonceStr = it.data?.noncestr
                    req.timeStamp = it.data?.timestamp
                    req.sign = it.data?.sign
                    wxapi.sendReq(req)
                }
                paymentByWxModel.value = it
            }
        }
        request(ob, subscriber)
    }

    //支付宝支付
    fun paymentByZfb(activity: Activity, amount: String, houseId: String, months: String) {
        OwnerApp.instance.ownerServer.paymentBZfb(amount, houseId, months)
            .flatMap {
                // Only a 200 status goes on to Alipay; any other status becomes an error carrying
                // the server's msg, which ends in onError below.
                if (it.status == 200) {
                    Observable.create<Map<String, String>> { emitter ->
                        val payTask = PayTask(activity)
                        // payV2 blocks until the user finishes in Alipay, which is why the chain
                        // subscribes on the io scheduler; true asks the SDK to show its loading
                        // view.
                        emitter.onNext(payTask.payV2(it.data?.orderString, true))
                    }
                } else {
                    Observable.error(Throwable(it.msg))
                }
            }.doOnSubscribe {
                // The subscription is registered in the view model's disposables collection.
                disposables.add(it)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(object : Observer<Map<String, String>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(it: Map<String, String>) {
                    // Success wraps Alipay's result map in a 200 HttpResult, giving observers the
                    // same shape as the other models.
                    paymentByZfbModel.value = HttpResult(200, "", it)
                }

                override fun onError(e: Throwable) {
                    // -1 marks failure for network errors, non-200 statuses and SDK errors alike.
                    paymentByZfbModel.value = HttpResult(-1, e.localizedMessage, null)
                }

            })
    }
}
