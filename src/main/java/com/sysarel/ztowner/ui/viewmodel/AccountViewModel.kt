/*
 * Runs account actions against the owner server and publishes each HttpResult through its own
 * lazily created LiveData: WeChat rebinding, phone change, sign-in, points query and owner status.
 * Most actions hand their call to the inherited request helper, and a SimpleSubscriber callback
 * writes the result into the matching LiveData. WeChat rebinding instead builds its own chain of
 * two calls, switching threads itself and adding its subscription to the inherited disposables.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.OwnerStatusEntity
import com.sysarel.ztowner.entity.UserEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccountViewModel : ZTViewModel() {

    val changeWxModel: MutableLiveData<HttpResult<UserEntity?>> by lazy { MutableLiveData() }

    val changTelModel: MutableLiveData<HttpResult<JsonObject?>> by lazy { MutableLiveData() }

    //签到
    val signInModel: MutableLiveData<HttpResult<JsonObject?>> by lazy { MutableLiveData() }
    //查询积分
    val queryIntegralModel: MutableLiveData<HttpResult<JsonObject?>> by lazy { MutableLiveData() }
    val ownerStatusModel: MutableLiveData<HttpResult<OwnerStatusEntity?>> by lazy { MutableLiveData() }


    /**
     * First fetches the WeChat user info for the given token and openId, then sends its fields to
     * the owner server, so the second call never starts until the first succeeds.
     */
    fun changeWx(token: String, openId: String) {
        OwnerApp.instance.weiXinService.wxUserInfo(token, openId)
            .flatMap {
                // A null or empty errmsg counts as success; any other text ends the chain with an
                // error carrying that message.
                if (it.errmsg == null || it.errmsg!!.isEmpty()) {
                    // The avatar, nickname, openid and sex go to the server, and the returned user
                    // data, when not null, then gets the WeChat openid, nickname and avatar
                    // written over it.
                    return@flatMap OwnerApp.instance.ownerServer.changeWx(
                        it.headimgurl,
                        it.nickname,
                        it.openid,
                        it.sex
                    )
                        .map { userInfo ->
                            userInfo.data?.openId = it.openid
                            userInfo.data?.nickName = it.nickname
                            userInfo.data?.avatarImg = it.headimgurl
                            return@map userInfo
                        }
                } else {
                    return@flatMap Observable.error<HttpResult<UserEntity?>>(Throwable(it.errmsg))
                }
            }
            .compose { upstream ->
                upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .doOnSubscribe { disposables.add(it) }
            .subscribe(SimpleSubscriber<UserEntity?>().apply {
                callback {
                    // Setting value directly needs the main thread, which observeOn above
                    // provides.
                    changeWxModel.value = it
                }
            }
            )
    }

    fun changeTel(code: String, phone: String) {
        request(OwnerApp.instance.ownerServer.changeTel(code, phone), SimpleSubscriber<JsonObject>().apply {
            callback {
                changTelModel.value = it
            }
        })
    }

    fun signIn() {
        request(OwnerApp.instance.ownerServer.signIn(), SimpleSubscriber<JsonObject>().apply {
            callback {
                signInModel.value = it
            }
        })
    }

    fun queryIntegral() {
        request(OwnerApp.instance.ownerServer.queryIntegral(), SimpleSubscriber<JsonObject>().apply {
            callback {
                queryIntegralModel.value = it
            }
        })
    }
    fun queryOwnerStatus() {
        // Owner status is read through the queryNum endpoint.
        request(OwnerApp.instance.ownerServer.queryNum(), SimpleSubscriber<OwnerStatusEntity>().apply {
            callback {
                ownerStatusModel.value = it
            }
        })
    }
}
