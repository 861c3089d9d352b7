/*
 * Makes three login-related server calls and publishes each result through its own LiveData for
 * the UI to observe. login and bindPhone pass a server observable and a SimpleSubscriber to the
 * inherited request helper, and the subscriber's callback stores the result. loginByWx builds its
 * own Rx chain instead. It fetches the WeChat profile and feeds it into the server's WeChat login.
 * It subscribes on io, delivers on the main thread and adds the subscription to the inherited
 * disposables.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RxTSubscriber
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.UserEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class LoginViewModel : ZTViewModel() {

    /**
     * Each LiveData is created on first access through lazy, so an observer and the request
     * writing to it share the same instance.
     */
    val loginModel: MutableLiveData<HttpResult<UserEntity>> by lazy { MutableLiveData<HttpResult<UserEntity>>() }
    val wxLoginModel: MutableLiveData<HttpResult<UserEntity>> by lazy { MutableLiveData<HttpResult<UserEntity>>() }
    val bindPhoneModel: MutableLiveData<HttpResult<String>> by lazy { MutableLiveData<HttpResult<String>>() }


    fun login(tel: String, code: String) {
        request(
            OwnerApp.instance.ownerServer.login(tel, code),
            SimpleSubscriber<UserEntity>().apply {
                callback {
                    loginModel.value = it
                }
            }
        )
    }

    fun loginByWx(token: String, openId: String) {
        // Fetch the WeChat profile, then log in with it unless WeChat reported an error
        OwnerApp.instance.weiXinService.wxUserInfo(token, openId).flatMap { info ->
            if (info.errmsg.isNullOrEmpty()) OwnerApp.instance.ownerServer.loginByWx(info.headimgurl, info.nickname, info.openid, info.sex)
            else Observable.error(Throwable(info.errmsg))
        }.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe { disposable ->
            disposables.add(disposable)
        }.subscribe(object : RxTSubscriber<HttpResult<UserEntity>>(){
            // The whole HttpResult, which may be null since the parameter is nullable, goes
            // straight to observers without checking its status.
            override fun onSuccess(msg: String, data: HttpResult<UserEntity>?) {
                super.onSuccess(msg, data)
                wxLoginModel.value = data
            }

            // Failures reaching this subscriber are wrapped as an HttpResult with null data, so
            // wxLoginModel observers always receive one type, whether the call succeeded or
            // failed.
            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                wxLoginModel.value = HttpResult(code, msg, null)
            }
        })
    }

    /**
     * The openId passes through unchanged, and the String result ends up in bindPhoneModel via the
     * subscriber callback.
     */
    fun bindPhone(authCode: String, phone: String, openId: String) {
        request(
            OwnerApp.instance.ownerServer.bindPhone(authCode, phone, openId),
            SimpleSubscriber<String>().apply {
                callback {
                    bindPhoneModel.value = it
                }
            }
        )
    }
}
